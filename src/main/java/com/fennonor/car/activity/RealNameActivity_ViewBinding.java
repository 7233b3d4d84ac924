/*
 * Fills RealNameActivity's toolbar, step view and the four text fields for name, ID number, city
 * and store from the layout when constructed, and sets them back to null on unbind. The activity's
 * code relies on these fields being set before it uses them. Since unbind also drops the target
 * reference, a second call throws IllegalStateException.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;
import com.fennonor.car.widgets.StepView;

public class RealNameActivity_ViewBinding<T extends RealNameActivity> implements Unbinder {
  protected T target;

  public RealNameActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, if the id is missing from the source
    // or the view has another type, so a layout mismatch fails at bind time rather than later in
    // the activity.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.stepView = finder.findRequiredViewAsType(source, R.id.stepView, "field 'stepView'", StepView.class);
    target.realNameEditText = finder.findRequiredViewAsType(source, R.id.realNameEditText, "field 'realNameEditText'", MaterialEditText.class);
    target.idCardEditText = finder.findRequiredViewAsType(source, R.id.idCardEditText, "field 'idCardEditText'", MaterialEditText.class);
    target.cityEditText = finder.findRequiredViewAsType(source, R.id.cityEditText, "field 'cityEditText'", MaterialEditText.class);
    target.storesEditText = finder.findRequiredViewAsType(source, R.id.storesEditText, "field 'storesEditText'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are cleared so the views are no longer reachable through the activity after
    // unbinding.
    target.toolbar = null;
    target.stepView = null;
    target.realNameEditText = null;
    target.idCardEditText = null;
    target.cityEditText = null;
    target.storesEditText = null;

    this.target = null;
  }
}
