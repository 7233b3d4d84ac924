/*
 * Creates a SetPwdActivity_ViewBinding that wires the activity's views and returns it as the
 * Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SetPwdActivity_ViewBinder implements ViewBinder<SetPwdActivity> {
  @Override public Unbinder bind(Finder finder, SetPwdActivity target, Object source) {
    return new SetPwdActivity_ViewBinding<>(target, finder, source);
  }
}
