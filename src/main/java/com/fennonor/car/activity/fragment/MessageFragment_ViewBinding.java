/*
 * Assigns the five view fields of MessageFragment from the inflated view and nulls them on unbind.
 * Each lookup is required, so a missing id or a wrong view type throws during binding. unbind
 * throws if it is called again after the fields were cleared.
 */
package com.fennonor.car.activity.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class MessageFragment_ViewBinding<T extends MessageFragment> implements Unbinder {
  protected T target;

  public MessageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerview = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
    target.feedBackBtn = finder.findRequiredViewAsType(source, R.id.feedBackBtn, "field 'feedBackBtn'", Button.class);
    // emptyLayout is a second SwipeRefreshLayout with its own id, separate from ptrLayout.
    target.emptyLayout = finder.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", SwipeRefreshLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerview = null;
    target.ptrLayout = null;
    target.feedBackBtn = null;
    target.emptyLayout = null;
    target.toolbar = null;

    this.target = null;
  }
}
