/*
 * Gives ButterKnife the binder for MenuMoreFragment, creating a MenuMoreFragment_ViewBinding that
 * assigns the fragment's @BindView fields.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("unused")
public final class MenuMoreFragment_ViewBinder
    implements ViewBinder<MenuMoreFragment> {
    /**
     * Each call builds a new binding, and the returned Unbinder clears that binding's fields.
     */
    @Override public Unbinder bind(Finder finder, MenuMoreFragment target,
        Object source) { return new MenuMoreFragment_ViewBinding<>(target, finder, source); }
}
