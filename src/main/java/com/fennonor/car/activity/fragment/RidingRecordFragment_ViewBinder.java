/*
 * Butter Knife factory for RidingRecordFragment. bind builds a RidingRecordFragment_ViewBinding
 * and returns it as the Unbinder.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RidingRecordFragment_ViewBinder implements ViewBinder<RidingRecordFragment> {
  @Override public Unbinder bind(Finder finder, RidingRecordFragment target, Object source) {
    return new RidingRecordFragment_ViewBinding<>(target, finder, source);
  }
}
