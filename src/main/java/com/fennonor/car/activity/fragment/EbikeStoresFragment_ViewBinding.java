/*
 * Binds the map screen's views into the fragment's fields. The constructor looks up each required
 * view by resource id in source and stores it on target. unbind() later sets each of those fields
 * back to null and then clears target, so the pair is used once and a second unbind() throws. Each
 * description string names the field in the error Butter Knife raises when a view is missing or
 * has the wrong type.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.baidu.mapapi.map.TextureMapView;
import com.fennonor.car.R;
import com.fennonor.car.widgets.ZoomControlView;

public class EbikeStoresFragment_ViewBinding<T extends EbikeStoresFragment> implements Unbinder {
  /**
   * Set only between construction and unbind(); null afterwards marks the bindings as cleared.
   */
  protected T target;

  public EbikeStoresFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mMapView = finder.findRequiredViewAsType(source, R.id.mMapView, "field 'mMapView'", TextureMapView.class);
    target.myLocView = finder.findRequiredViewAsType(source, R.id.myLocView, "field 'myLocView'", ImageView.class);
    target.applyForVipLayout = finder.findRequiredViewAsType(source, R.id.applyForVipLayout, "field 'applyForVipLayout'", RelativeLayout.class);
    target.applyForVipImage = finder.findRequiredViewAsType(source, R.id.applyForVipImage, "field 'applyForVipImage'", ImageView.class);
    target.btnFilter = finder.findRequiredViewAsType(source, R.id.btnFilter, "field 'btnFilter'", ImageView.class);
    target.filterValueLayout = finder.findRequiredViewAsType(source, R.id.filterValueLayout, "field 'filterValueLayout'", LinearLayout.class);
    target.filterValue = finder.findRequiredViewAsType(source, R.id.filterValue, "field 'filterValue'", TextView.class);
    target.btnClose = finder.findRequiredViewAsType(source, R.id.btn_close, "field 'btnClose'", ImageView.class);
    target.mZoomControlView = finder.findRequiredViewAsType(source, R.id.map_zoomcontrol, "field 'mZoomControlView'", ZoomControlView.class);
    target.msgBtn = finder.findRequiredViewAsType(source, R.id.msgBtn, "field 'msgBtn'", ImageView.class);
    // msgBadge is looked up without a type cast, so any View in the layout with that id satisfies
    // it.
    target.msgBadge = finder.findRequiredView(source, R.id.msgBadge, "field 'msgBadge'");
    target.showCityListLayout = finder.findRequiredViewAsType(source, R.id.showCityListLayout, "field 'showCityListLayout'", LinearLayout.class);
    target.dropDown = finder.findRequiredViewAsType(source, R.id.dropdown, "field 'dropDown'", ImageView.class);
    target.applyNote = finder.findRequiredViewAsType(source, R.id.applyNote, "field 'applyNote'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mMapView = null;
    target.myLocView = null;
    target.applyForVipLayout = null;
    target.applyForVipImage = null;
    target.btnFilter = null;
    target.filterValueLayout = null;
    target.filterValue = null;
    target.btnClose = null;
    target.mZoomControlView = null;
    target.msgBtn = null;
    target.msgBadge = null;
    target.showCityListLayout = null;
    target.dropDown = null;
    target.applyNote = null;

    this.target = null;
  }
}
