/*
 * Lets ButterKnife bind a BatteryStatusActivity: bind creates its view binding, which looks up the
 * views at once, and returns it as the Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryStatusActivity_ViewBinder implements ViewBinder<BatteryStatusActivity> {
  @Override public Unbinder bind(Finder finder, BatteryStatusActivity target, Object source) {
    return new BatteryStatusActivity_ViewBinding<>(target, finder, source);
  }
}
