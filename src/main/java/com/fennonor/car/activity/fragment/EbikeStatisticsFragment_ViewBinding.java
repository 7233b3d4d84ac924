/*
 * Fills the statistics fragment's toolbar, segmented control, pager and badge fields from the
 * source and nulls them on unbind, which may run only once.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;
import com.fennonor.car.widgets.NestViewPager;

import info.hoang8f.android.segmented.SegmentedGroup;

public class EbikeStatisticsFragment_ViewBinding<T extends EbikeStatisticsFragment> implements Unbinder {
  protected T target;

  public EbikeStatisticsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.segmented = finder.findRequiredViewAsType(source, R.id.segmented, "field 'segmented'", SegmentedGroup.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", NestViewPager.class);
    // The badge is taken as a plain View, so findRequiredView checks only that it is present, with
    // no type cast.
    target.msgBadge = finder.findRequiredView(source, R.id.msgBadge, "field 'msgBadge'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.segmented = null;
    target.viewPager = null;
    target.msgBadge = null;

    this.target = null;
  }
}
