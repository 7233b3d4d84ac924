/*
 * Tells ButterKnife how to bind UeContentFragment: bind wraps target and source in a new binding
 * whose unbind later clears the fragment's view fields.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UeContentFragment_ViewBinder implements ViewBinder<UeContentFragment> {
  @Override
  public Unbinder bind(Finder finder, UeContentFragment target, Object source) {
    return new UeContentFragment_ViewBinding<>(target, finder, source);
  }
}
