/*
 * Creates an EbikeDetailFragment_ViewBinding for the given fragment and source; the returned
 * Unbinder later clears those views.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeDetailFragment_ViewBinder implements ViewBinder<EbikeDetailFragment> {
  @Override
  public Unbinder bind(Finder finder, EbikeDetailFragment target, Object source) {
    return new EbikeDetailFragment_ViewBinding<>(target, finder, source);
  }
}
