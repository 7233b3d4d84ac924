/*
 * Lets ButterKnife bind a UserStatisticsFragment by creating a UserStatisticsFragment_ViewBinding
 * that fills the fragment's view fields from the given source.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserStatisticsFragment_ViewBinder
        implements ViewBinder<UserStatisticsFragment> {
    public Unbinder bind(final Finder finder, final UserStatisticsFragment target,
            Object source) {
        return new UserStatisticsFragment_ViewBinding<>(target, finder, source);
    }
}
