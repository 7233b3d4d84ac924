/*
 * Assigns the toolbar, view pager and segment of RidingRecordFragment from the inflated view, then
 * nulls them on unbind. Each lookup is required and type-checked, so a layout missing one of these
 * ids makes binding throw.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;
import com.fennonor.car.widgets.NestViewPager;
import com.fennonor.car.widgets.Segment;

public class RidingRecordFragment_ViewBinding<T extends RidingRecordFragment> implements Unbinder {
  protected T target;

  public RidingRecordFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NestViewPager.class);
    target.segment = finder.findRequiredViewAsType(source, R.id.segment, "field 'segment'", Segment.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against a second unbind after the fields and target were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.viewPager = null;
    target.segment = null;

    this.target = null;
  }
}
