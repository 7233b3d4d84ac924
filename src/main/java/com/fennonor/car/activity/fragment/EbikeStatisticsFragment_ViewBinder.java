/*
 * Butter Knife entry point: bind creates the binding that fills the statistics fragment's toolbar,
 * segmented control, pager and badge fields.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeStatisticsFragment_ViewBinder implements ViewBinder<EbikeStatisticsFragment> {
  @Override
  public Unbinder bind(Finder finder, EbikeStatisticsFragment target, Object source) {
    return new EbikeStatisticsFragment_ViewBinding<>(target, finder, source);
  }
}
