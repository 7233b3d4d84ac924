/*
 * Butter Knife's entry point for EmptyFragment: bind() creates an EmptyFragment_ViewBinding, which
 * fills the fragment's view fields and is returned as the Unbinder that later clears them.
 */
package com.fennonor.car.activity.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EmptyFragment_ViewBinder implements ViewBinder<EmptyFragment> {
  @Override public Unbinder bind(Finder finder, EmptyFragment target, Object source) {
    return new EmptyFragment_ViewBinding<>(target, finder, source);
  }
}
