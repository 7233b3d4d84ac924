/*
 * Fills the six view fields of a BatteryStatusActivity from the source view hierarchy and clears
 * them again in unbind. Each findRequiredViewAsType call throws, naming the field, if the id is
 * absent or the view has another type. unbind nulls the fields and the target, so a second call
 * throws.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class BatteryStatusActivity_ViewBinding<T extends BatteryStatusActivity> implements Unbinder {
  protected T target;

  public BatteryStatusActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Fields are set in a different order from the activity's declarations. Order has no effect,
    // because each lookup stands alone.
    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mBatteryVoltage = finder.findRequiredViewAsType(source, R.id.batteryVoltage, "field 'mBatteryVoltage'", TextView.class);
    target.mBatteryCurrent = finder.findRequiredViewAsType(source, R.id.batteryCurrent, "field 'mBatteryCurrent'", TextView.class);
    target.mBatterySoc = finder.findRequiredViewAsType(source, R.id.batterySoc, "field 'mBatterySoc'", TextView.class);
    target.mBatteryTemperature = finder.findRequiredViewAsType(source, R.id.batteryTemperature, "field 'mBatteryTemperature'", TextView.class);
    target.mReportTime = finder.findRequiredViewAsType(source, R.id.reportTime, "field 'mReportTime'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mBatteryVoltage = null;
    target.mBatteryCurrent = null;
    target.mBatterySoc = null;
    target.mBatteryTemperature = null;
    target.mReportTime = null;

    this.target = null;
  }
}
