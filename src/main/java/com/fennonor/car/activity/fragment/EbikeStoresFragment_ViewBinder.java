/*
 * Creates an EbikeStoresFragment_ViewBinding for the target fragment and view source, returning it
 * as the Unbinder the fragment keeps to release its views.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeStoresFragment_ViewBinder implements ViewBinder<com.fennonor.car.activity.fragment.EbikeStoresFragment> {
  @Override
  public Unbinder bind(final Finder finder, final com.fennonor.car.activity.fragment.EbikeStoresFragment target,
      Object source) {
    return new com.fennonor.car.activity.fragment.EbikeStoresFragment_ViewBinding<>(target, finder, source);
  }
}
