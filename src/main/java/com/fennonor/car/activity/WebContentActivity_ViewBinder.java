/*
 * Butter Knife entry point for WebContentActivity: bind returns a WebContentActivity_ViewBinding
 * built from target, finder and source, which serves as the Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebContentActivity_ViewBinder implements ViewBinder<WebContentActivity> {
  @Override
  public Unbinder bind(Finder finder, WebContentActivity target, Object source) {
    return new WebContentActivity_ViewBinding<>(target, finder, source);
  }
}
