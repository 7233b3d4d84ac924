/*
 * Shows one ride passed in through the launching intent: a summary panel filled from the
 * DrivingRecord, plus a Baidu map that draws the recorded track once it has been fetched. onCreate
 * binds the views, styles the system bars, fills the text fields and map settings, and then
 * requests the track points. The response handler converts those points into mGeoPointsList, draws
 * the line and the start and end markers, and fits the map to them. Each tap on the map toggles
 * the bottom panel and reuses mGeoPointsList to refit the view, so viewTrack and
 * showBottomSheetLayout share that list. The activity forwards its lifecycle calls to the MapView.
 */
package com.fennonor.car.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.RideRecordDetail;
import com.dalbetia.rkserverapi.resp.RideRecordDetailResp;
import com.fennonor.car.R;
import com.fennonor.car.model.DrivingRecord;
import com.fennonor.car.utils.BusinessCommon;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.MapUtil;
import com.fennonor.car.utils.StatusBarModeUtils;
import com.fennonor.car.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class DrivingDetailActivity extends BaseActivity {
	@BindView(R.id.mMapView)
	MapView mMapView;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.toolbarLayout)
	LinearLayout toolbarLayout;
	@BindView(R.id.milesText)
	TextView milesText;
	@BindView(R.id.timeText)
	TextView timeText;
	@BindView(R.id.maxSpeedText)
	TextView maxSpeedText;
	@BindView(R.id.avgSpeed)
	TextView avgSpeed;
	@BindView(R.id.startAddress)
	TextView startAddress;
	@BindView(R.id.endAddress)
	TextView endAddress;
	@BindView(R.id.startEndTimeText)
	TextView startEndTimeText;
	@BindView(R.id.largeRoundView)
	View largeRoundView;
	@BindView(R.id.bottomSheetLayout)
	LinearLayout bottomSheetLayout;
	
	/**
	 * Map controller taken from mMapView in onCreate; every overlay and map-status change goes
	 * through it.
	 */
	private BaiduMap mBaiduMap;
	
	/**
	 * Marker icons are loaded once in onCreate and recycled in onDestroy.
	 */
	private BitmapDescriptor bdStart = null;
	private BitmapDescriptor bdEnd = null;
	/**
	 * Track points already converted to map coordinates; viewTrack fills the list, and each
	 * bottom-panel toggle reads it again to refit the map.
	 */
	private List<LatLng> mGeoPointsList;
	private DrivingRecord drivingRecord;
	private ViewPropertyAnimator bottomArrowAnimator;
	private Typeface typeFace;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_driving_detail);
		// Must come before any use of the bound fields, including transparentStatusBar, which
		// recolours toolbar and toolbarLayout.
		ButterKnife.bind(this);
		initWhiteArrowToolbar(toolbar);
		transparentStatusBar();
		StatusBarModeUtils.setStatusMode(this, false);
		// On Lollipop and later the window is laid out behind the navigation bar (see
		// transparentStatusBar), so bottom padding of that bar's height keeps the content above
		// it.
		findViewById(R.id.cl).setPadding(0, 0, 0, getNavigationBarHeight());
		
		Intent intent = getIntent();
		// The caller must supply a DrivingRecord under this key; it is dereferenced without a null
		// check everywhere below.
		drivingRecord = intent.getParcelableExtra("DRIVING_RECORD");
		mBaiduMap = mMapView.getMap();
		
		this.mGeoPointsList = new ArrayList<>();
		this.bdStart = BitmapDescriptorFactory.fromResource(R.drawable.icon_start);
		this.bdEnd = BitmapDescriptorFactory.fromResource(R.drawable.icon_end);
		float zoomLevel = 13f;
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(zoomLevel);//缩放级别
		mBaiduMap.setMapStatus(mapStatusUpdate);//设置地图状态
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);//关闭显示比例尺
		
		typeFace = Typeface.createFromAsset(getAssets(), "fonts/pt_din_condensed_cyrillic.ttf");
		milesText.setTypeface(typeFace);
		timeText.setTypeface(typeFace);
		maxSpeedText.setTypeface(typeFace);
		avgSpeed.setTypeface(typeFace);
		
		//初始化页面信息
		if(!TextUtils.isEmpty(drivingRecord.getMiles())){
			// Each text field is set only when its value is non-empty; otherwise the layout's own
			// text stays. Distance keeps one decimal, so "12.345" becomes "12.3" in the default
			// locale.
			milesText.setText(String.format("%.1f", Double.parseDouble(drivingRecord.getMiles())));
		}
		if(!TextUtils.isEmpty(drivingRecord.getTakingTime())){
			timeText.setText(drivingRecord.getTakingTime());
		}
		if(!TextUtils.isEmpty(drivingRecord.getMaxSpeed())){
			// Speeds are truncated to whole numbers, not rounded: "35.9" shows as 35.
			maxSpeedText.setText(String.valueOf((int) Double.parseDouble(drivingRecord.getMaxSpeed())));
		}
		if(!TextUtils.isEmpty(drivingRecord.getSpeed())){
			avgSpeed.setText(String.valueOf((int) Double.parseDouble(drivingRecord.getSpeed())));
		}
		if(!TextUtils.isEmpty(drivingRecord.getStartAddress())){
			startAddress.setText(drivingRecord.getStartAddress());
		}
		if(!TextUtils.isEmpty(drivingRecord.getEndAddress())){
			endAddress.setText(drivingRecord.getEndAddress());
		}
		//设置大圆背景
		largeRoundView.setBackgroundResource(BusinessCommon.getRidingImage(drivingRecord));
		startEndTimeText.setText(getStartEndTime());
		setTitle(getString(BusinessCommon.getRideTitle(drivingRecord)));
		
		View child = mMapView.getChildAt(1);
		//隐藏logo
		if(child != null && (child instanceof ImageView || child instanceof ZoomControls)){
			child.setVisibility(View.INVISIBLE);
		}
		
		//设置地图点击事件监听
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				showBottomSheetLayout();
				// Returning false leaves the POI click unconsumed; both callbacks toggle the
				// bottom panel the same way.
				return false;
			}
			
			@Override
			public void onMapClick(LatLng latLng) {
				showBottomSheetLayout();
			}
		});
		
		// Screen size is read before the request starts, so screenWidth is already set when
		// viewTrack refits the map.
		initDisplayInfo();
		getDrivingDetail();
	}
	
	int screenWidth;
	int screenHeigh;
	private void initDisplayInfo() {
		//获得手机信息
        DisplayMetrics dm = new DisplayMetrics();  //创建手机分辨率对象
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeigh = dm.heightPixels;
	}

	/**
	 * True while the bottom panel is on screen; it starts true because the panel is visible at
	 * launch, and each map tap flips it.
	 */
	boolean isShow = true;
	//显示和消失底部详情布局
	private void showBottomSheetLayout() {
		if(isShow){
			MapUtil.animateBounds(mMapView, mGeoPointsList);
			isShow = false;
			AnimatorSet set = new AnimatorSet();
			ValueAnimator bottomArrowAnimator = ObjectAnimator.ofFloat(bottomSheetLayout, "translationY", 0, bottomSheetLayout.getHeight());
			bottomArrowAnimator.setDuration(350);
			set.play(bottomArrowAnimator);
			set.start();
		} else {
			// For a screen 1080 pixels wide, these values are 720 and 360.
			MapUtil.animateBounds(mMapView, mGeoPointsList, screenWidth*2/3, screenWidth/3);
			isShow = true;
			AnimatorSet set = new AnimatorSet();
			ValueAnimator bottomArrowAnimator = ObjectAnimator.ofFloat(bottomSheetLayout, "translationY", bottomSheetLayout.getHeight(), 0);
			bottomArrowAnimator.setDuration(350);
			bottomArrowAnimator.setInterpolator(new OvershootInterpolator(0.8f));
			set.play(bottomArrowAnimator);
			set.start();
		}
	}
	

	//请求骑行轨迹接口
	private void getDrivingDetail() {
		// The request takes getUeSn, getsTime and geteTime from the record. The first subscribeOn,
		// nearest the source, runs the request on the io scheduler. The later
		// subscribeOn(mainThread) only decides where doOnSubscribe runs, and observeOn delivers
		// every callback on the main thread, where views are touched.
		Subscription sub = RKServices.getUeService().getRideRecordDetail(this, drivingRecord.getUeSn(), drivingRecord.getsTime(), drivingRecord.geteTime())
			.subscribeOn(Schedulers.io())
			.doOnSubscribe(new Action0() {
				@Override
				public void call() {
					// Runs on the main thread because of the subscribeOn that follows it.
					showProgressDialog("\u52a0\u8f7d\u4e2d");
				}
			})
			.subscribeOn(AndroidSchedulers.mainThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<RideRecordDetailResp>(){

				@Override
				public void onCompleted() {}

				@Override
				public void onError(Throwable e) {
					// The dialog is closed on both the error path and the success path;
					// onCompleted does nothing.
					cancelProgressDialog();
					ToastUtil.showInfoToast(DrivingDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
				}

				@Override
				public void onNext(RideRecordDetailResp resp) {
					cancelProgressDialog();
					// State 0 is treated as success. A success with a null or empty list draws
					// nothing and shows no message. Any other reply shows the server's message if
					// there is one, and the generic network string otherwise.
					if(resp != null && resp.getState() == 0){
						List<RideRecordDetail> rideRecordDetailList = resp.getData5();
						if(rideRecordDetailList != null && rideRecordDetailList.size() > 0){
							viewTrack(rideRecordDetailList);
						}
					} else if(resp != null && !TextUtils.isEmpty(resp.getMessage())){
						ToastUtil.showInfoToast(DrivingDetailActivity.this, resp.getMessage(), ToastUtil.Position.TOP);
					} else {
						ToastUtil.showInfoToast(DrivingDetailActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
					}
				}
				
			});
		addSub(sub);
	}

	//获得开始结束时间
	private String getStartEndTime() {
		String startTime = drivingRecord.getsTime();
		String endTime = drivingRecord.geteTime();
		String sHMTime = "";
		String sDfTime = "";
		if(!TextUtils.isEmpty(startTime)){
			sHMTime = Common.getHMTime(startTime);
			sDfTime = Common.getDate(startTime);
		}
		String eHMTime = "";
		String eDfTime = "";
		if(!TextUtils.isEmpty(endTime)){
			eHMTime = Common.getHMTime(endTime);
			eDfTime = Common.getDate(endTime);
		}
		// Produces the same format as the last branch; this branch also covers a missing date and
		// keeps the equals call from running on empty values.
		if(TextUtils.isEmpty(sDfTime) || TextUtils.isEmpty(eDfTime)){
			//如果开始日期和结束日期任何一个为空，就显示  日期+时间+"~"+日期+时间
			return sDfTime + " " + sHMTime + "~" +eDfTime + " " +eHMTime;
		} else if(sDfTime.equals(eDfTime)){
			//如果开始时间和结束时间的日期一样，那么就省略结束时间的日期，只显示   日期+时间+"~"+时间
			return sDfTime + " " + sHMTime + "~" + eHMTime;
		} else {
			//如果结束时间和开始时间的日期不一样，要显示结束时间和开始时间的日期，即   日期+时间+"~"+日期+时间
			return sDfTime + " " + sHMTime + "~" +eDfTime+ " " +eHMTime;
		}
	}

	/**
	 * On Lollipop and later, clears the translucent flags, lays content out behind both bars and
	 * makes both bars and the toolbar transparent, so the gradient on toolbarLayout shows through.
	 * Earlier versions keep the normal layout with a solid dark_blue toolbar.
	 */
	private void transparentStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS  
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  
            // setStatusBarColor and setNavigationBarColor only take effect while this flag is set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);  
            window.setStatusBarColor(Color.TRANSPARENT);  
            window.setNavigationBarColor(Color.TRANSPARENT);  
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbarLayout.setBackgroundResource(R.drawable.linear_gradient_shape);
        } else {
        	toolbar.setBackgroundColor(getResources().getColor(R.color.dark_blue));
        }
	}

	//查看轨迹
	private void viewTrack(List<RideRecordDetail> rideRecordDetailList) {
		// Removes all existing overlays, including earlier markers, before drawing.
		mBaiduMap.clear();
		
		//任务轨迹线路坐标转换为百度坐标
		for(RideRecordDetail item : rideRecordDetailList){
			LatLng latLng = new LatLng(item.getLat(), item.getLon());
			// Each raw point is treated as GPS (WGS-84) and converted to Baidu map coordinates so
			// the track lines up with the map.
			LatLng sourceLatLng = new CoordinateConverter().coord(latLng).from(CoordinateConverter.CoordType.GPS).convert();
			mGeoPointsList.add(sourceLatLng);
		}
		
		//画出任务抵达目的地路线
		if(mGeoPointsList.size() > 1){
			//1. 设置折线的属性
			OverlayOptions mPloyOption = new PolylineOptions()
				.width(9)
				.color(getResources().getColor(R.color.dark_blue))
				.points(mGeoPointsList);
			//2. 添加到地图上
			mBaiduMap.addOverlay(mPloyOption);
		}
		
		//计算起点和终点
		int pointsSize = mGeoPointsList.size();
		// get(0) relies on the caller passing a non-empty list, which onNext checks.
		LatLng startPoint = mGeoPointsList.get(0);
		LatLng endPoint = mGeoPointsList.get(pointsSize - 1);
		
		OverlayOptions markerOptionsStart = new MarkerOptions().position(startPoint).icon(bdStart).perspective(false).zIndex(8);
        mBaiduMap.addOverlay(markerOptionsStart);
        
        // The end marker's higher zIndex (10 over 8) puts it on top when start and end coincide.
        OverlayOptions markerOptionsEnd = new MarkerOptions().position(endPoint).icon(bdEnd).perspective(false).zIndex(10);
        mBaiduMap.addOverlay(markerOptionsEnd);
        
        // Uses the same values as the show branch of showBottomSheetLayout, matching the panel's
        // initial visible state.
        MapUtil.animateBounds(mMapView, mGeoPointsList, screenWidth*2/3, screenWidth/3);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The Baidu MapView is given the activity's pause and resume so it can pause and resume
		// its rendering.
		mMapView.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Releases the icons loaded in onCreate; they can't be drawn after this.
		this.bdStart.recycle();
        this.bdEnd.recycle();
	}
}
