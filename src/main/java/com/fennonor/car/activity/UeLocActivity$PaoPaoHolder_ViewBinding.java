/*
 * Fills the three text views of a PaoPaoHolder by resource id from the given source, and clears
 * them on unbind; findRequiredViewAsType throws when a view is missing or has another type.
 */
package com.fennonor.car.activity;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class UeLocActivity$PaoPaoHolder_ViewBinding<T extends UeLocActivity.PaoPaoHolder> implements Unbinder {
  protected T target;

  public UeLocActivity$PaoPaoHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.address = finder.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.time = finder.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.gps = finder.findRequiredViewAsType(source, R.id.gps, "field 'gps'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.address = null;
    target.time = null;
    target.gps = null;

    this.target = null;
  }
}
