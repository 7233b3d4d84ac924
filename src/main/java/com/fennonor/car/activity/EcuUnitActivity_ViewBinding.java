/*
 * Fills the five view fields of EcuUnitActivity by id when constructed, naming each field so a
 * missing or wrongly typed view can be reported. unbind sets them back to null.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class EcuUnitActivity_ViewBinding<T extends EcuUnitActivity> implements Unbinder {
  protected T target;

  public EcuUnitActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.faultImage1 = finder.findRequiredViewAsType(source, R.id.faultImage1, "field 'faultImage1'", ImageView.class);
    target.faultImage2 = finder.findRequiredViewAsType(source, R.id.faultImage2, "field 'faultImage2'", ImageView.class);
    target.cgq_layout = finder.findRequiredViewAsType(source, R.id.cgq_layout, "field 'cgq_layout'", LinearLayout.class);
    target.ly_layout = finder.findRequiredViewAsType(source, R.id.ly_layout, "field 'ly_layout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind is allowed once; after target is cleared below, another call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.faultImage1 = null;
    target.faultImage2 = null;
    target.cgq_layout = null;
    target.ly_layout = null;

    this.target = null;
  }
}
