/*
 * Adapts the row ViewHolder to ButterKnife's ViewBinder interface, so that each bind call creates
 * a ViewBinding that looks up the row's three views.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeListActivity$ListViewAdpter$ViewHolder_ViewBinder implements ViewBinder<UeListActivity.ListViewAdpter.ViewHolder> {
  @Override
  public Unbinder bind(Finder finder, UeListActivity.ListViewAdpter.ViewHolder target, Object source) {
    return new UeListActivity$ListViewAdpter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
