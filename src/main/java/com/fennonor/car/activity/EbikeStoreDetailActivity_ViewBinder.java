/*
 * Binds an EbikeStoreDetailActivity by handing the target, finder and source to a new
 * EbikeStoreDetailActivity_ViewBinding, whose constructor does every lookup.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EbikeStoreDetailActivity_ViewBinder implements ViewBinder<EbikeStoreDetailActivity> {
  @Override public Unbinder bind(Finder finder, EbikeStoreDetailActivity target, Object source) {
    return new EbikeStoreDetailActivity_ViewBinding<>(target, finder, source);
  }
}
