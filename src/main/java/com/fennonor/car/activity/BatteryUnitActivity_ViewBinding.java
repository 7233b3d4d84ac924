/*
 * Finds the toolbar and the two fault images of a BatteryUnitActivity by id, and throws if any is
 * absent or of another type. unbind nulls these three fields and the target. A second unbind finds
 * target null and throws IllegalStateException.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class BatteryUnitActivity_ViewBinding<T extends BatteryUnitActivity> implements Unbinder {
  protected T target;

  public BatteryUnitActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.faultImage1 = finder.findRequiredViewAsType(source, R.id.faultImage1, "field 'faultImage1'", ImageView.class);
    target.faultImage2 = finder.findRequiredViewAsType(source, R.id.faultImage2, "field 'faultImage2'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.faultImage1 = null;
    target.faultImage2 = null;

    this.target = null;
  }
}
