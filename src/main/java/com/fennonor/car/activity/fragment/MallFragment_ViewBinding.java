/*
 * Fills MallFragment's four @BindView fields from the source through the Finder when constructed,
 * and nulls them again in unbind.
 */
package com.fennonor.car.activity.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class MallFragment_ViewBinding<T extends MallFragment> implements Unbinder {
  protected T target;

  public MallFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each findRequired* call fails with an exception when the id is missing from the layout; the
    // quoted text names the field in that message.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.msgBadge = finder.findRequiredView(source, R.id.msgBadge, "field 'msgBadge'");
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second unbind call throws here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.msgBadge = null;
    target.mRecyclerView = null;
    target.ptrLayout = null;

    this.target = null;
  }
}
