/*
 * ButterKnife entry point for MoblieBindOpenPlatformActivity: bind constructs the binding, which
 * assigns the views, and returns it as the Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MoblieBindOpenPlatformActivity_ViewBinder implements ViewBinder<MoblieBindOpenPlatformActivity> {
  @Override
  public Unbinder bind(Finder finder, MoblieBindOpenPlatformActivity target, Object source) {
    return new MoblieBindOpenPlatformActivity_ViewBinding<>(target, finder, source);
  }
}
