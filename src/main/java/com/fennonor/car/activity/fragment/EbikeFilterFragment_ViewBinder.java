/*
 * Butter Knife entry point: bind creates the binding that fills the filter fragment's view fields
 * from the source and can later clear them.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeFilterFragment_ViewBinder implements ViewBinder<EbikeFilterFragment> {
  @Override
  public Unbinder bind(Finder finder, EbikeFilterFragment target, Object source) {
    return new EbikeFilterFragment_ViewBinding<>(target, finder, source);
  }
}
