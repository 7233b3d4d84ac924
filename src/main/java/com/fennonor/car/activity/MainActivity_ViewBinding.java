/*
 * Assigns MainActivity's tab widget and tab host from the source by their two android ids, and
 * fails if either view is missing or has the wrong type; unbind clears both fields.
 */
package com.fennonor.car.activity;

import android.widget.TabWidget;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.widgets.FragmentTabHost;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  public MainActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.mTabWidget = finder.findRequiredViewAsType(source, android.R.id.tabs, "field 'mTabWidget'", TabWidget.class);
    target.mTabHost = finder.findRequiredViewAsType(source, android.R.id.tabhost, "field 'mTabHost'", FragmentTabHost.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Clearing target at the end makes a second unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTabWidget = null;
    target.mTabHost = null;

    this.target = null;
  }
}
