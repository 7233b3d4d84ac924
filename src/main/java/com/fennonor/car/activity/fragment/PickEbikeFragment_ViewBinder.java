/*
 * Butter Knife factory for PickEbikeFragment. bind builds a PickEbikeFragment_ViewBinding and
 * returns it as the Unbinder.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PickEbikeFragment_ViewBinder implements ViewBinder<PickEbikeFragment> {
  @Override public Unbinder bind(Finder finder, PickEbikeFragment target, Object source) {
    return new PickEbikeFragment_ViewBinding<>(target, finder, source);
  }
}
