/*
 * Lets the binding library bind PhoneNumberLoginActivity: bind builds a
 * PhoneNumberLoginActivity_ViewBinding, which fills the views at once, and returns it as the
 * Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PhoneNumberLoginActivity_ViewBinder implements ViewBinder<PhoneNumberLoginActivity> {
  @Override public Unbinder bind(Finder finder, PhoneNumberLoginActivity target, Object source) {
    return new PhoneNumberLoginActivity_ViewBinding<>(target, finder, source);
  }
}
