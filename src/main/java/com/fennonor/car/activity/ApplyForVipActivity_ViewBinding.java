/*
 * Connects ApplyForVipActivity's annotated view fields to its layout and clears them again. The
 * constructor looks up each view by id through the Finder and assigns it to the target, failing if
 * a required view is missing or of the wrong type. unbind nulls the same fields and then drops the
 * target, so a second unbind throws.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the activity only between construction and unbind; null afterwards marks the binding as
 * cleared.
 */
public class ApplyForVipActivity_ViewBinding<T extends ApplyForVipActivity> implements Unbinder {
  protected T target;

  /**
   * source is the object the views are searched in. Each description string names the field in the
   * error raised when its view cannot be found.
   */
  public ApplyForVipActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.phoneAddText = finder.findRequiredViewAsType(source, R.id.phoneAddText, "field 'phoneAddText'", TextView.class);
    target.mapAddressText = finder.findRequiredViewAsType(source, R.id.mapAddressText, "field 'mapAddressText'", TextView.class);
    target.mapAddressDetailText = finder.findRequiredViewAsType(source, R.id.mapAddressDetailText, "field 'mapAddressDetailText'", EditText.class);
    target.licensePic = finder.findRequiredViewAsType(source, R.id.licensePic, "field 'licensePic'", CircleImageView.class);
    target.ebikeStoreName = finder.findRequiredViewAsType(source, R.id.ebikeStoreName, "field 'ebikeStoreName'", EditText.class);
    target.ebikeStorePhoneNum = finder.findRequiredViewAsType(source, R.id.ebikeStorePhoneNum, "field 'ebikeStorePhoneNum'", EditText.class);
    target.ebikeStoreType = finder.findRequiredViewAsType(source, R.id.ebikeStoreType, "field 'ebikeStoreType'", TextView.class);
    target.startTime = finder.findRequiredViewAsType(source, R.id.startTime, "field 'startTime'", TextView.class);
    target.endTime = finder.findRequiredViewAsType(source, R.id.endTime, "field 'endTime'", TextView.class);
    target.ebikeStoreBrand = finder.findRequiredViewAsType(source, R.id.ebikeStoreBrand, "field 'ebikeStoreBrand'", EditText.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Rejects a second unbind on the same binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the view fields means the activity no longer holds its views after unbind.
    target.toolbar = null;
    target.phoneAddText = null;
    target.mapAddressText = null;
    target.mapAddressDetailText = null;
    target.licensePic = null;
    target.ebikeStoreName = null;
    target.ebikeStorePhoneNum = null;
    target.ebikeStoreType = null;
    target.startTime = null;
    target.endTime = null;
    target.ebikeStoreBrand = null;

    this.target = null;
  }
}
