/*
 * Assigns the toolbar and ten text views of a CarEquipmentActivity-typed target from views that a
 * Finder locates by id in the given source, and nulls them again on unbind. Each lookup requires
 * the view to exist with the stated type, so a layout missing one of these ids, or holding the
 * wrong type, fails during construction rather than later in the activity.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class CarEquipmentActivity_ViewBinding<T extends CarEquipmentActivity> implements Unbinder {
  protected T target;

  public CarEquipmentActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ccuSn = finder.findRequiredViewAsType(source, R.id.ccuSn, "field 'ccuSn'", TextView.class);
    target.ccuVersion = finder.findRequiredViewAsType(source, R.id.ccuVersion, "field 'ccuVersion'", TextView.class);
    target.ccuActTime = finder.findRequiredViewAsType(source, R.id.ccuActTime, "field 'ccuActTime'", TextView.class);
    target.pcuVersion = finder.findRequiredViewAsType(source, R.id.pcuVersion, "field 'pcuVersion'", TextView.class);
    target.dcuImei = finder.findRequiredViewAsType(source, R.id.dcuImei, "field 'dcuImei'", TextView.class);
    target.dcuVersion = finder.findRequiredViewAsType(source, R.id.dcuVersion, "field 'dcuVersion'", TextView.class);
    target.dcuActTime = finder.findRequiredViewAsType(source, R.id.dcuActTime, "field 'dcuActTime'", TextView.class);
    target.ecuSn = finder.findRequiredViewAsType(source, R.id.ecuSn, "field 'ecuSn'", TextView.class);
    target.ecuVersion = finder.findRequiredViewAsType(source, R.id.ecuVersion, "field 'ecuVersion'", TextView.class);
    target.ecuActTime = finder.findRequiredViewAsType(source, R.id.ecuActTime, "field 'ecuActTime'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind, so a second call throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.ccuSn = null;
    target.ccuVersion = null;
    target.ccuActTime = null;
    target.pcuVersion = null;
    target.dcuImei = null;
    target.dcuVersion = null;
    target.dcuActTime = null;
    target.ecuSn = null;
    target.ecuVersion = null;
    target.ecuActTime = null;

    // Dropping the target last releases this binding's reference to the activity and arms the
    // check above.
    this.target = null;
  }
}
