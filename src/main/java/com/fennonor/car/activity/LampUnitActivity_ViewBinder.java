/*
 * Returns a new LampUnitActivity_ViewBinding that assigns the target's view fields from the given
 * source.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LampUnitActivity_ViewBinder implements ViewBinder<LampUnitActivity> {
  @Override public Unbinder bind(Finder finder, LampUnitActivity target, Object source) {
    return new LampUnitActivity_ViewBinding<>(target, finder, source);
  }
}
