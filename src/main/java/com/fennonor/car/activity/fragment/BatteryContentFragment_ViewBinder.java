/*
 * Butter Knife entry point for BatteryContentFragment: bind returns a
 * BatteryContentFragment_ViewBinding as the Unbinder for target.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryContentFragment_ViewBinder implements ViewBinder<BatteryContentFragment> {
  @Override
  public Unbinder bind(Finder finder, BatteryContentFragment target, Object source) {
    return new BatteryContentFragment_ViewBinding<>(target, finder, source);
  }
}
