/*
 * Assigns the toolbar and the speech switch to the activity, failing if either view is missing or
 * of the wrong type. unbind nulls both and rejects a repeated call.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kyleduo.switchbutton.SwitchButton;
import com.fennonor.car.R;

public class MySettingActivity_ViewBinding<T extends MySettingActivity> implements Unbinder {
  protected T target;

  public MySettingActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.speechSwitch = finder.findRequiredViewAsType(source, R.id.speechSwitch, "field 'speechSwitch'", SwitchButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.speechSwitch = null;

    this.target = null;
  }
}
