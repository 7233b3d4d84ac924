/*
 * ButterKnife calls this binder to create a BatteryEquipmentActivity_ViewBinding, which assigns
 * the activity's annotated views from the given source.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryEquipmentActivity_ViewBinder implements ViewBinder<BatteryEquipmentActivity> {
  @Override public Unbinder bind(Finder finder, BatteryEquipmentActivity target, Object source) {
    return new BatteryEquipmentActivity_ViewBinding<>(target, finder, source);
  }
}
