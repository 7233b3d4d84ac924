/*
 * Butter Knife entry point for WelcomeActivity: bind returns a WelcomeActivity_ViewBinding for
 * target and source as its Unbinder.
 */
package com.fennonor.car.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WelcomeActivity_ViewBinder implements ViewBinder<WelcomeActivity> {
    @Override
    public Unbinder bind(Finder finder, WelcomeActivity target, Object source) {
        return new WelcomeActivity_ViewBinding<>(target, finder, source);
    }
}
