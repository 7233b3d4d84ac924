/*
 * Hands ButterKnife's bind call for the statistics fragment to its generated view binding, passing
 * the target, finder and source through unchanged.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RidingStatisticsWeekFragment_ViewBinder implements ViewBinder<RidingStatisticsWeekFragment> {
  @Override public Unbinder bind(Finder finder, RidingStatisticsWeekFragment target, Object source) {
    return new RidingStatisticsWeekFragment_ViewBinding<>(target, finder, source);
  }
}
