/*
 * Connects ButterKnife to RidingStatisticsFragment: bind creates a
 * RidingStatisticsFragment_ViewBinding from the target, finder and source.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RidingStatisticsFragment_ViewBinder implements ViewBinder<RidingStatisticsFragment> {
  @Override
  public Unbinder bind(Finder finder, RidingStatisticsFragment target, Object source) {
    return new RidingStatisticsFragment_ViewBinding<>(target, finder, source);
  }
}
