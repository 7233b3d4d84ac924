/*
 * Gives ButterKnife a binder for PayDepositActivity that creates the matching binding object.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PayDepositActivity_ViewBinder implements ViewBinder<PayDepositActivity> {
  @Override public Unbinder bind(Finder finder, PayDepositActivity target, Object source) {
    return new PayDepositActivity_ViewBinding<>(target, finder, source);
  }
}
