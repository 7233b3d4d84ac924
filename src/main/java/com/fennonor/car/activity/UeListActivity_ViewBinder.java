/*
 * Adapts ButterKnife's ViewBinder interface for UeListActivity by handing each bind call to a new
 * UeListActivity_ViewBinding.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeListActivity_ViewBinder implements ViewBinder<UeListActivity> {
  @Override
  public Unbinder bind(Finder finder, UeListActivity target, Object source) {
    return new UeListActivity_ViewBinding(target, finder, source);
  }
}
