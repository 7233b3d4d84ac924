/*
 * Creates the EbikeStoreDetailFragment binding for a target and source, returning it as the
 * Unbinder the fragment uses later to release the views.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeStoreDetailFragment_ViewBinder implements ViewBinder<com.fennonor.car.activity.fragment.EbikeStoreDetailFragment> {
  @Override
  public Unbinder bind(final Finder finder, final com.fennonor.car.activity.fragment.EbikeStoreDetailFragment target,
      Object source) {
    return new com.fennonor.car.activity.fragment.EbikeStoreDetailFragment_ViewBinding<>(target, finder, source);
  }
}
