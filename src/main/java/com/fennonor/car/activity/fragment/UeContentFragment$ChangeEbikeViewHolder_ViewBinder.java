/*
 * Tells ButterKnife how to bind a ChangeEbikeViewHolder: bind builds a binding object that fills
 * the holder's fields and later clears them as the Unbinder.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeContentFragment$ChangeEbikeViewHolder_ViewBinder implements ViewBinder<UeContentFragment.ChangeEbikeViewHolder> {
  @Override
  public Unbinder bind(Finder finder, UeContentFragment.ChangeEbikeViewHolder target, Object source) {
    return new UeContentFragment$ChangeEbikeViewHolder_ViewBinding<>(target, finder, source);
  }
}
