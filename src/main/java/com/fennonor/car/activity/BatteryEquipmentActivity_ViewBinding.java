/*
 * Assigns and clears the view fields of BatteryEquipmentActivity. The constructor runs one
 * required lookup per annotated field, matching each layout id to its field and expected view
 * type. unbind sets those fields back to null and drops the target, so the activity must not touch
 * the views afterwards.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class BatteryEquipmentActivity_ViewBinding<T extends BatteryEquipmentActivity> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required: ButterKnife raises an error naming the field when the id is missing
   * or the view has the wrong type.
   */
  public BatteryEquipmentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ccuSn = finder.findRequiredViewAsType(source, R.id.ccuSn, "field 'ccuSn'", TextView.class);
    target.ccuVersion = finder.findRequiredViewAsType(source, R.id.ccuVersion, "field 'ccuVersion'", TextView.class);
    target.dcuImei = finder.findRequiredViewAsType(source, R.id.dcuImei, "field 'dcuImei'", TextView.class);
    target.dcuVersion = finder.findRequiredViewAsType(source, R.id.dcuVersion, "field 'dcuVersion'", TextView.class);
    target.dcuActTime = finder.findRequiredViewAsType(source, R.id.dcuActTime, "field 'dcuActTime'", TextView.class);
    target.bcuSn = finder.findRequiredViewAsType(source, R.id.bcuSn, "field 'bcuSn'", TextView.class);
    target.bcuVersion = finder.findRequiredViewAsType(source, R.id.bcuVersion, "field 'bcuVersion'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.ccuSn = null;
    target.ccuVersion = null;
    target.dcuImei = null;
    target.dcuVersion = null;
    target.dcuActTime = null;
    target.bcuSn = null;
    target.bcuVersion = null;

    this.target = null;
  }
}
