/*
 * Finds the list fragment's toolbar, sliding panel and RecyclerView by id and stores them in its
 * fields. unbind nulls them and detaches the target, and throws if it is called a second time.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennonor.car.R;

public class EbikeStoreListFragment_ViewBinding<T extends com.fennonor.car.activity.fragment.EbikeStoreListFragment> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required, so a layout missing any of these ids fails here rather than at first
   * use.
   */
  public EbikeStoreListFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mLayout = finder.findRequiredViewAsType(source, R.id.sliding_layout, "field 'mLayout'", SlidingUpPanelLayout.class);
    target.mRecyclerView = finder.findRequiredViewAsType(source, R.id.rv_list, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mLayout = null;
    target.mRecyclerView = null;

    this.target = null;
  }
}
