/*
 * Binds the two MaterialEditText fields and the scan ImageView of a ChangeEbikeViewHolder from
 * source, and unbind sets them back to null. Each lookup is required and throws if the ID is
 * missing or has another class.
 */
package com.fennonor.car.activity.fragment;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class BatteryContentFragment$ChangeEbikeViewHolder_ViewBinding<T extends BatteryContentFragment.ChangeEbikeViewHolder>
  implements Unbinder {
  protected T target;

  public BatteryContentFragment$ChangeEbikeViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ebikeUeSn = finder.findRequiredViewAsType(source, R.id.ebikeUeSn, "field 'ebikeUeSn'", MaterialEditText.class);
    target.ebikeSafeCode = finder.findRequiredViewAsType(source, R.id.ebikeSafeCode, "field 'ebikeSafeCode'", MaterialEditText.class);
    target.scanUeSn = finder.findRequiredViewAsType(source, R.id.scanUeSn, "field 'scanUeSn'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ebikeUeSn = null;
    target.ebikeSafeCode = null;
    target.scanUeSn = null;

    this.target = null;
  }
}
