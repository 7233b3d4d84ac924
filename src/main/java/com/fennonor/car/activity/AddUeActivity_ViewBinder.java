/*
 * Creates the AddUeActivity_ViewBinding that fills AddUeActivity's annotated view fields from the
 * given source.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddUeActivity_ViewBinder implements ViewBinder<AddUeActivity> {
  @Override
  public Unbinder bind(Finder finder, AddUeActivity target, Object source) {
    return new AddUeActivity_ViewBinding<>(target, finder, source);
  }
}
