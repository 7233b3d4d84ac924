/*
 * Binds an EcuUnitActivity by creating an EcuUnitActivity_ViewBinding, whose constructor looks up
 * all of the activity's views.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EcuUnitActivity_ViewBinder implements ViewBinder<EcuUnitActivity> {
  @Override public Unbinder bind(Finder finder, EcuUnitActivity target, Object source) {
    return new EcuUnitActivity_ViewBinding<>(target, finder, source);
  }
}
