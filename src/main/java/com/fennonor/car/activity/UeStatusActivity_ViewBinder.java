/*
 * Adapts ButterKnife's ViewBinder interface for UeStatusActivity by handing each bind call to a
 * new UeStatusActivity_ViewBinding.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeStatusActivity_ViewBinder implements ViewBinder<UeStatusActivity> {
  @Override
  public Unbinder bind(Finder finder, UeStatusActivity target, Object source) {
    return new UeStatusActivity_ViewBinding(target, finder, source);
  }
}
