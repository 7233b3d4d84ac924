/*
 * Gives ButterKnife an Unbinder for CommUnitActivity by constructing CommUnitActivity_ViewBinding,
 * whose constructor does the actual field assignment.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CommUnitActivity_ViewBinder implements ViewBinder<CommUnitActivity> {
  @Override public Unbinder bind(Finder finder, CommUnitActivity target, Object source) {
    return new CommUnitActivity_ViewBinding<>(target, finder, source);
  }
}
