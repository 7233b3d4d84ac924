/*
 * ButterKnife binder factory for UserProfileFragment: bind creates a
 * UserProfileFragment_ViewBinding that does all the view lookups.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserProfileFragment_ViewBinder implements ViewBinder<UserProfileFragment> {
  @Override
  public Unbinder bind(Finder finder, UserProfileFragment target, Object source) {
    return new UserProfileFragment_ViewBinding<>(target, finder, source);
  }
}
