/*
 * Butter Knife entry point: bind creates the binding that fills the list fragment's toolbar,
 * sliding panel and recycler view fields.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeListFragment_ViewBinder implements ViewBinder<EbikeListFragment> {
  @Override
  public Unbinder bind(Finder finder, EbikeListFragment target, Object source) {
    return new EbikeListFragment_ViewBinding<>(target, finder, source);
  }
}
