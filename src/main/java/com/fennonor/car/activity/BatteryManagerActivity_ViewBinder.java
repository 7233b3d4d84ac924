/*
 * ButterKnife calls this binder to create a BatteryManagerActivity_ViewBinding, which assigns the
 * activity's annotated views from the given source.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryManagerActivity_ViewBinder implements ViewBinder<BatteryManagerActivity> {
  @Override public Unbinder bind(Finder finder, BatteryManagerActivity target, Object source) {
    return new BatteryManagerActivity_ViewBinding<>(target, finder, source);
  }
}
