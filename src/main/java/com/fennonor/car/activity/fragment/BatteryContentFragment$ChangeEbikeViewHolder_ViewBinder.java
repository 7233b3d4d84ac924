/*
 * Butter Knife entry point for BatteryContentFragment.ChangeEbikeViewHolder: bind builds the
 * matching ViewBinding, which fills the holder's views from source and is returned as the
 * Unbinder.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BatteryContentFragment$ChangeEbikeViewHolder_ViewBinder implements ViewBinder<BatteryContentFragment.ChangeEbikeViewHolder> {
  @Override
  public Unbinder bind(Finder finder, BatteryContentFragment.ChangeEbikeViewHolder target,
      Object source) {
    return new BatteryContentFragment$ChangeEbikeViewHolder_ViewBinding<>(target, finder, source);
  }
}
