/*
 * Lets ButterKnife bind a BatteryUnitActivity by creating its view binding and returning it as the
 * Unbinder that clears the views later.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryUnitActivity_ViewBinder implements ViewBinder<BatteryUnitActivity> {
  @Override public Unbinder bind(Finder finder, BatteryUnitActivity target, Object source) {
    return new BatteryUnitActivity_ViewBinding<>(target, finder, source);
  }
}
