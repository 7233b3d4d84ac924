/*
 * Tells ButterKnife how to bind UserMsgFragment: bind creates a binding that fills the fragment's
 * view fields and returns it as their Unbinder.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserMsgFragment_ViewBinder implements ViewBinder<UserMsgFragment> {
  @Override
  public Unbinder bind(Finder finder, UserMsgFragment target, Object source) {
    return new UserMsgFragment_ViewBinding<>(target, finder, source);
  }
}
