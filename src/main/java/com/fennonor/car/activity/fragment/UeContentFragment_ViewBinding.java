/*
 * Wires thirty views of UeContentFragment's layout into the fragment's fields and releases them
 * again. These are a toolbar, buttons, a TextureMapView, mileage texts, status icons with their
 * layouts, an ArcProgress, a voltage text and a message badge. Every lookup is required, so the
 * constructor needs a source whose layout already holds all thirty ids. unbind sets each of the
 * same fields back to null and then drops the target, so the fragment stops holding these views
 * and a second unbind throws.
 */
package com.fennonor.car.activity.fragment;

import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.baidu.mapapi.map.TextureMapView;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.fennonor.car.R;

public class UeContentFragment_ViewBinding<T extends UeContentFragment> implements Unbinder {
  protected T target;

  /**
   * Lookups run in the order written; if one id is missing or of the wrong class, it throws, and
   * the fields assigned before it stay set.
   */
  public UeContentFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.moreOperateBtn = finder.findRequiredViewAsType(source, R.id.moreOperateBtn, "field 'moreOperateBtn'", Button.class);
    // The field is dropDown but the id is lowercase dropdown, so renaming one side alone breaks
    // this lookup.
    target.dropDown = finder.findRequiredViewAsType(source, R.id.dropdown, "field 'dropDown'", ImageView.class);
    // The typed lookup requires the layout element to be a TextureMapView from the Baidu map SDK,
    // otherwise the cast check throws.
    target.mMapView = finder.findRequiredViewAsType(source, R.id.mMapView, "field 'mMapView'", TextureMapView.class);
    target.totalMilesText = finder.findRequiredViewAsType(source, R.id.totalMilesText, "field 'totalMilesText'", TextView.class);
    target.currentDayMilesText = finder.findRequiredViewAsType(source, R.id.currentDayMilesText, "field 'currentDayMilesText'", TextView.class);
    target.oneDayMilesLabel = finder.findRequiredViewAsType(source, R.id.oneDayMilesLabel, "field 'oneDayMilesLabel'", TextView.class);
    target.mapLayout = finder.findRequiredViewAsType(source, R.id.mapLayout, "field 'mapLayout'", LinearLayout.class);
    target.lockImage = finder.findRequiredViewAsType(source, R.id.lockImage, "field 'lockImage'", ImageView.class);
    target.btStatusImg = finder.findRequiredViewAsType(source, R.id.btStatusImg, "field 'btStatusImg'", ImageView.class);
    target.gpsStatusImage = finder.findRequiredViewAsType(source, R.id.gpsStatusImage, "field 'gpsStatusImage'", ImageView.class);
    target.gsmStatusImage = finder.findRequiredViewAsType(source, R.id.gsmStatusImage, "field 'gsmStatusImage'", ImageView.class);
    target.faultImage = finder.findRequiredViewAsType(source, R.id.faultImage, "field 'faultImage'", ImageView.class);
    target.ueStatusLayout = finder.findRequiredViewAsType(source, R.id.ueStatusLayout, "field 'ueStatusLayout'", LinearLayout.class);
    target.lockLayout = finder.findRequiredViewAsType(source, R.id.lockLayout, "field 'lockLayout'", LinearLayout.class);
    target.gsmStatusLayout = finder.findRequiredViewAsType(source, R.id.gsmStatusLayout, "field 'gsmStatusLayout'", LinearLayout.class);
    target.faultLayout = finder.findRequiredViewAsType(source, R.id.faultLayout, "field 'faultLayout'", LinearLayout.class);
    target.btStatusLayout = finder.findRequiredViewAsType(source, R.id.btStatusLayout, "field 'btStatusLayout'", LinearLayout.class);
    target.gpsStatusLayout = finder.findRequiredViewAsType(source, R.id.gpsStatusLayout, "field 'gpsStatusLayout'", LinearLayout.class);
    target.msgBtn = finder.findRequiredViewAsType(source, R.id.msgBtn, "field 'msgBtn'", ImageView.class);
    target.moreBtn = finder.findRequiredViewAsType(source, R.id.moreBtn, "field 'moreBtn'", ImageView.class);
    target.showUeListLayout = finder.findRequiredViewAsType(source, R.id.showUeListLayout, "field 'showUeListLayout'", LinearLayout.class);
    target.connectModel = finder.findRequiredViewAsType(source, R.id.connectModel, "field 'connectModel'", TextView.class);
    target.rentLeftTimeText = finder.findRequiredViewAsType(source, R.id.rentLeftTimeText, "field 'rentLeftTimeText'", TextView.class);
    target.noteSimRechargeLayout = finder.findRequiredViewAsType(source, R.id.noteSimRechargeLayout, "field 'noteSimRechargeLayout'", RelativeLayout.class);
    target.closeSimRecharge = finder.findRequiredViewAsType(source, R.id.closeSimRecharge, "field 'closeSimRecharge'", ImageView.class);
    target.statisticsLayout = finder.findRequiredViewAsType(source, R.id.statisticsLayout, "field 'statisticsLayout'", LinearLayout.class);
    // Field mArcProgress is bound from id arc_progress, so field and id names differ.
    target.mArcProgress = finder.findRequiredViewAsType(source, R.id.arc_progress, "field 'mArcProgress'", ArcProgress.class);
    target.voltage = finder.findRequiredViewAsType(source, R.id.voltage, "field 'voltage'", TextView.class);
    // Unlike the others, msgBadge uses the untyped lookup, which returns a plain View with no cast
    // to a subclass.
    target.msgBadge = finder.findRequiredView(source, R.id.msgBadge, "field 'msgBadge'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a double unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // These assignments mirror the constructor's field list and must stay in step with it when a
    // binding is added or removed.
    target.toolbar = null;
    target.moreOperateBtn = null;
    target.dropDown = null;
    target.mMapView = null;
    target.totalMilesText = null;
    target.currentDayMilesText = null;
    target.oneDayMilesLabel = null;
    target.mapLayout = null;
    target.lockImage = null;
    target.btStatusImg = null;
    target.gpsStatusImage = null;
    target.gsmStatusImage = null;
    target.faultImage = null;
    target.ueStatusLayout = null;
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
    target.closeSimRecharge = null;
    target.statisticsLayout = null;
    target.mArcProgress = null;
    target.voltage = null;
    target.msgBadge = null;

    // Clearing the target last makes this binding inert, and any later unbind hits the check
    // above.
    this.target = null;
  }
}
