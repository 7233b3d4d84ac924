/*
 * Lets ButterKnife bind a PaoPaoHolder by creating its view binding, which looks up the holder's
 * views at once and is returned as the Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeLocActivity$PaoPaoHolder_ViewBinder implements ViewBinder<UeLocActivity.PaoPaoHolder> {
  @Override
  public Unbinder bind(Finder finder, UeLocActivity.PaoPaoHolder target, Object source) {
    return new UeLocActivity$PaoPaoHolder_ViewBinding<>(target, finder, source);
  }
}
