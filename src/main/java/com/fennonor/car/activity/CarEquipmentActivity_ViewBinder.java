/*
 * Lets ButterKnife bind a CarEquipmentActivity by creating a CarEquipmentActivity_ViewBinding for
 * the given finder, target and source; the returned Unbinder later clears those fields.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CarEquipmentActivity_ViewBinder implements ViewBinder<CarEquipmentActivity> {
  @Override public Unbinder bind(Finder finder, CarEquipmentActivity target, Object source) {
    return new CarEquipmentActivity_ViewBinding<>(target, finder, source);
  }
}
