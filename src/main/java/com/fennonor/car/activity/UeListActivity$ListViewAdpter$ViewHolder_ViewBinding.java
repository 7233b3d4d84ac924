/*
 * Fills a list row holder's name, number and selection-icon fields from the row view when it is
 * constructed. It keeps the holder so that unbind can null those fields once.
 */
package com.fennonor.car.activity;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class UeListActivity$ListViewAdpter$ViewHolder_ViewBinding<T extends UeListActivity.ListViewAdpter.ViewHolder> implements Unbinder {
  protected T target;

  public UeListActivity$ListViewAdpter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the row layout or
    // the view has another type.
    target.carName = finder.findRequiredViewAsType(source, R.id.car_name, "field 'carName'", TextView.class);
    target.carNum = finder.findRequiredViewAsType(source, R.id.car_num, "field 'carNum'", TextView.class);
    target.selectedIcon = finder.findRequiredViewAsType(source, R.id.selected, "field 'selectedIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call reaches this throw, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.carName = null;
    target.carNum = null;
    target.selectedIcon = null;

    this.target = null;
  }
}
