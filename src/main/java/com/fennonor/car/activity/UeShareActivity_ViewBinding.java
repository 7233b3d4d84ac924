/*
 * Fills UeShareActivity's toolbar and QR image fields from the required views in source, and nulls
 * both on unbind. After unbind the binding keeps no target.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class UeShareActivity_ViewBinding<T extends UeShareActivity> implements Unbinder {
  protected T target;

  public UeShareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.ueQrCodeImg = finder.findRequiredViewAsType(source, R.id.ueQrCodeImg, "field 'ueQrCodeImg'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.ueQrCodeImg = null;

    this.target = null;
  }
}
