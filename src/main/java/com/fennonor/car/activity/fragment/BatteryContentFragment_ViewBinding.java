/*
 * Connects a BatteryContentFragment's view fields to the views in its layout and later releases
 * them. The constructor looks up each field by its resource ID in source and stores the result in
 * target. unbind sets every field back to null and drops target, so no views are held after
 * unbinding. Every lookup is required: Butter Knife throws if the ID is absent or the view is not
 * of the expected class, so layout changes must keep these IDs and types in step.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.baidu.mapapi.map.TextureMapView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.fennonor.car.R;

public class BatteryContentFragment_ViewBinding<T extends BatteryContentFragment>
  implements Unbinder {
  protected T target;

  /**
   * The quoted "field '...'" text names the field in the exception that Butter Knife raises when a
   * lookup fails; the lookups do not depend on one another.
   */
  public BatteryContentFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.moreOperateBtn = finder.findRequiredViewAsType(source, R.id.moreOperateBtn, "field 'moreOperateBtn'", Button.class);
    // Field dropDown is filled from the lowercase dropdown ID, so the field name and the ID name
    // differ.
    target.dropDown = finder.findRequiredViewAsType(source, R.id.dropdown, "field 'dropDown'", ImageView.class);
    // The map is looked up as a Baidu TextureMapView, so the layout must declare that class or a
    // subclass.
    target.mMapView = finder.findRequiredViewAsType(source, R.id.mMapView, "field 'mMapView'", TextureMapView.class);
    target.totalMilesText = finder.findRequiredViewAsType(source, R.id.totalMilesText, "field 'totalMilesText'", TextView.class);
    target.currentDayPowerText = finder.findRequiredViewAsType(source, R.id.currentDayPowerText, "field 'currentDayPowerText'", TextView.class);
    target.oneDayMilesLabel = finder.findRequiredViewAsType(source, R.id.oneDayMilesLabel, "field 'oneDayMilesLabel'", TextView.class);
    target.mapLayout = finder.findRequiredViewAsType(source, R.id.mapLayout, "field 'mapLayout'", LinearLayout.class);
    target.lockImage = finder.findRequiredViewAsType(source, R.id.lockImage, "field 'lockImage'", ImageView.class);
    target.btStatusImg = finder.findRequiredViewAsType(source, R.id.btStatusImg, "field 'btStatusImg'", ImageView.class);
    target.gpsStatusImage = finder.findRequiredViewAsType(source, R.id.gpsStatusImage, "field 'gpsStatusImage'", ImageView.class);
    target.gsmStatusImage = finder.findRequiredViewAsType(source, R.id.gsmStatusImage, "field 'gsmStatusImage'", ImageView.class);
    target.faultImage = finder.findRequiredViewAsType(source, R.id.faultImage, "field 'faultImage'", ImageView.class);
    target.ueStatusLayout = finder.findRequiredViewAsType(source, R.id.ueStatusLayout, "field 'ueStatusLayout'", FrameLayout.class);
    target.mapBackLayout = finder.findRequiredViewAsType(source, R.id.mapBackLayout, "field 'mapBackLayout'", RelativeLayout.class);
    target.lockLayout = finder.findRequiredViewAsType(source, R.id.lockLayout, "field 'lockLayout'", LinearLayout.class);
    target.gsmStatusLayout = finder.findRequiredViewAsType(source, R.id.gsmStatusLayout, "field 'gsmStatusLayout'", LinearLayout.class);
    target.faultLayout = finder.findRequiredViewAsType(source, R.id.faultLayout, "field 'faultLayout'", LinearLayout.class);
    target.btStatusLayout = finder.findRequiredViewAsType(source, R.id.btStatusLayout, "field 'btStatusLayout'", LinearLayout.class);
    target.gpsStatusLayout = finder.findRequiredViewAsType(source, R.id.gpsStatusLayout, "field 'gpsStatusLayout'", LinearLayout.class);
    // R.id.msgBtn is the same ID that BaseFragment.initToolbar looks for inside a toolbar.
    target.msgBtn = finder.findRequiredViewAsType(source, R.id.msgBtn, "field 'msgBtn'", ImageView.class);
    target.moreBtn = finder.findRequiredViewAsType(source, R.id.moreBtn, "field 'moreBtn'", ImageView.class);
    target.showUeListLayout = finder.findRequiredViewAsType(source, R.id.showUeListLayout, "field 'showUeListLayout'", LinearLayout.class);
    target.connectModel = finder.findRequiredViewAsType(source, R.id.connectModel, "field 'connectModel'", TextView.class);
    target.rentLeftTimeText = finder.findRequiredViewAsType(source, R.id.rentLeftTimeText, "field 'rentLeftTimeText'", TextView.class);
    target.noteSimRechargeLayout = finder.findRequiredViewAsType(source, R.id.noteSimRechargeLayout, "field 'noteSimRechargeLayout'", RelativeLayout.class);
    target.simLabel = finder.findRequiredViewAsType(source, R.id.simLabel, "field 'simLabel'", TextView.class);
    target.closeSimRecharge = finder.findRequiredViewAsType(source, R.id.closeSimRecharge, "field 'closeSimRecharge'", ImageView.class);
    target.statisticsLayout = finder.findRequiredViewAsType(source, R.id.statisticsLayout, "field 'statisticsLayout'", FrameLayout.class);
    // Field mArcProgress comes from the arc_progress ID and must be an ArcProgress from the
    // circleprogress library.
    target.mArcProgress = finder.findRequiredViewAsType(source, R.id.arc_progress, "field 'mArcProgress'", ArcProgress.class);
    target.statusImageV = finder.findRequiredViewAsType(source, R.id.statusImageV, "field 'statusImageV'", ImageView.class);
    // The ID is BatteryStatusLab with a capital B, while the field is batteryStatusLab.
    target.batteryStatusLab = finder.findRequiredViewAsType(source, R.id.BatteryStatusLab, "field 'batteryStatusLab'", TextView.class);
    target.voltage = finder.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
    // Only msgBadge uses findRequiredView, so it is bound as a plain View with no class check, but
    // it must still exist.
    target.msgBadge = finder.findRequiredView(source, R.id.msgBadge, "field 'msgBadge'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: after the first one, target is null and this throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field bound in the constructor is cleared here; a field added above must also be set to
    // null in this list.
    target.toolbar = null;
    target.moreOperateBtn = null;
    target.dropDown = null;
    target.mMapView = null;
    target.totalMilesText = null;
    target.currentDayPowerText = null;
    target.oneDayMilesLabel = null;
    target.mapLayout = null;
    target.lockImage = null;
    target.btStatusImg = null;
    target.gpsStatusImage = null;
    target.gsmStatusImage = null;
    target.faultImage = null;
    target.ueStatusLayout = null;
    target.mapBackLayout = null;
    target.lockLayout = null;
    target.gsmStatusLayout = null;
    target.faultLayout = null;
    target.btStatusLayout = null;
    target.gpsStatusLayout = null;
    target.msgBtn = null;
    target.moreBtn = null;
    target.showUeListLayout = null;
    target.connectModel = null;
    target.rentLeftTimeText = null;
    target.noteSimRechargeLayout = null;
    target.simLabel = null;
    target.closeSimRecharge = null;
    target.statisticsLayout = null;
    target.mArcProgress = null;
    target.statusImageV = null;
    target.batteryStatusLab = null;
    target.voltage = null;
    target.msgBadge = null;

    // Dropping target marks the binding as used up, which the null check above relies on.
    this.target = null;
  }
}
