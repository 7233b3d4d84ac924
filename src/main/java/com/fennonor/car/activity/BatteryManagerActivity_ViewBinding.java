/*
 * Connects the fifteen view fields of a BatteryManagerActivity to views in a layout, and clears
 * them again later. The constructor stores the target. For each field it asks the Finder to find
 * the view by resource id in source and cast it to the field's type. unbind sets every one of
 * those fields back to null and drops the target. It may run only once: a second call finds target
 * null and throws.
 */
package com.fennonor.car.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.kyleduo.switchbutton.SwitchButton;
import com.fennonor.car.R;

public class BatteryManagerActivity_ViewBinding<T extends BatteryManagerActivity> implements Unbinder {
  /**
   * Kept so unbind can reach the same activity. It is null after unbind, which marks the bindings
   * as cleared.
   */
  protected T target;

  public BatteryManagerActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: findRequiredViewAsType throws if the id is not in source or the
    // view is not of the given class, and the quoted field name goes into that error message. The
    // fields are assigned directly, so they cannot be private in the activity.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.busStatusTxt = finder.findRequiredViewAsType(source, R.id.busStatusTxt, "field 'busStatusTxt'", TextView.class);
    target.ecuStatusTxt = finder.findRequiredViewAsType(source, R.id.ecuStatusTxt, "field 'ecuStatusTxt'", TextView.class);
    target.busFaultImage = finder.findRequiredViewAsType(source, R.id.busFaultImage, "field 'busFaultImage'", ImageView.class);
    target.ecuFaultImage = finder.findRequiredViewAsType(source, R.id.ecuFaultImage, "field 'ecuFaultImage'", ImageView.class);
    target.communicationTxt = finder.findRequiredViewAsType(source, R.id.communicationTxt, "field 'communicationTxt'", TextView.class);
    target.communicationImage = finder.findRequiredViewAsType(source, R.id.communicationImage, "field 'communicationImage'", ImageView.class);
    target.batteryTxt = finder.findRequiredViewAsType(source, R.id.batteryTxt, "field 'batteryTxt'", TextView.class);
    target.batteryImage = finder.findRequiredViewAsType(source, R.id.batteryImage, "field 'batteryImage'", ImageView.class);
    target.openServiceSb = finder.findRequiredViewAsType(source, R.id.openServiceSb, "field 'openServiceSb'", SwitchButton.class);
    target.serviceInfoTxt = finder.findRequiredViewAsType(source, R.id.serviceInfoTxt, "field 'serviceInfoTxt'", TextView.class);
    target.serverStatusText = finder.findRequiredViewAsType(source, R.id.serverStatusText, "field 'serverStatusText'", TextView.class);
    target.batteryLayout = finder.findRequiredViewAsType(source, R.id.batteryLayout, "field 'batteryLayout'", LinearLayout.class);
    target.batteryLine = finder.findRequiredViewAsType(source, R.id.batteryLine, "field 'batteryLine'", LinearLayout.class);
    // The field ptrLayout is matched to the id ptr_layout, not to an id with the same spelling.
    target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // Stops a second unbind, or an unbind on a binding that has no target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.busStatusTxt = null;
    target.ecuStatusTxt = null;
    target.busFaultImage = null;
    target.ecuFaultImage = null;
    target.communicationTxt = null;
    target.communicationImage = null;
    target.batteryTxt = null;
    target.batteryImage = null;
    target.openServiceSb = null;
    target.serviceInfoTxt = null;
    target.serverStatusText = null;
    target.batteryLayout = null;
    target.batteryLine = null;
    target.ptrLayout = null;

    // Clearing the reference after the views means the next unbind call hits the guard above.
    this.target = null;
  }
}
