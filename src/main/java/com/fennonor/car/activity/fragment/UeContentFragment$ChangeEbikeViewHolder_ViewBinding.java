/*
 * Fills a ChangeEbikeViewHolder's two MaterialEditText inputs and its scanUeSn image from a source
 * view, and clears them on unbind. Each lookup goes through the Finder by resource id and throws
 * if the view is missing or of another type. unbind nulls the same three fields and then the
 * target, so it can run only once.
 */
package com.fennonor.car.activity.fragment;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class UeContentFragment$ChangeEbikeViewHolder_ViewBinding<T extends UeContentFragment.ChangeEbikeViewHolder> implements Unbinder {
  protected T target;

  public UeContentFragment$ChangeEbikeViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.ebikeUeSn = finder.findRequiredViewAsType(source, R.id.ebikeUeSn, "field 'ebikeUeSn'", MaterialEditText.class);
    target.ebikeSafeCode = finder.findRequiredViewAsType(source, R.id.ebikeSafeCode, "field 'ebikeSafeCode'", MaterialEditText.class);
    target.scanUeSn = finder.findRequiredViewAsType(source, R.id.scanUeSn, "field 'scanUeSn'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throwing on a null target makes a repeated unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ebikeUeSn = null;
    target.ebikeSafeCode = null;
    target.scanUeSn = null;

    this.target = null;
  }
}
