/*
 * Finds AddUeActivity's toolbar, serial input and add button by id, checks each against its
 * expected class, and stores it in the activity's field. unbind nulls those fields and the target.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class AddUeActivity_ViewBinding<T extends AddUeActivity> implements Unbinder {
  protected T target;

  public AddUeActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.terminalSerialNumber = finder.findRequiredViewAsType(source, R.id.terminalSerialNumber, "field 'terminalSerialNumber'", MaterialEditText.class);
    target.addUeBtn = finder.findRequiredViewAsType(source, R.id.addUeBtn, "field 'addUeBtn'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.terminalSerialNumber = null;
    target.addUeBtn = null;

    this.target = null;
  }
}
