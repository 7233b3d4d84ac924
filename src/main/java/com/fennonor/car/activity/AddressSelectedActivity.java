/*
 * Lets the user pick an address by moving a map under a fixed center pin. When the map loads and
 * after each pan or zoom, the pin bounces and the point under it is reverse-geocoded. The result
 * fills the name and address labels and is kept in addressResult. A location client centers the
 * map on the device's position, which starts the same geocode step. The screen returns an
 * EbikeStoreAddress either from the labels on confirm or from a place picked in
 * AddressListActivity. The map listeners use mSearch, which initMap assigns later, so they depend
 * on map callbacks coming after initMap returns.
 */
package com.fennonor.car.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fennonor.car.R;
import com.fennonor.car.model.EbikeStoreAddress;
import com.fennonor.car.utils.ToastUtil;

import java.lang.ref.WeakReference;

public class AddressSelectedActivity extends BaseActivity implements OnGetGeoCoderResultListener {

  public static final int ADDRESS_SELECTED_REQUEST_CODE = 112;
  /**
   * Bundle key used to hand addressResult to AddressListActivity.
   */
  public static final String ADDRESS_RESULT = "ADDRESS_RESULT";
  /**
   * Extra key under which both exit paths put the EbikeStoreAddress result.
   */
  public static final String EBIKE_STORE_ADDRESS = "EBIKE_STORE_ADDRESS";

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.mMapView) MapView mMapView;
  @BindView(R.id.name) TextView name;
  @BindView(R.id.address) TextView address;
  @BindView(R.id.mapCenterPin) ImageView mapCenterPin;

  protected BaiduMap mBaiduMap;// 百度地图对象
  public MyLocationListenner myListener;// 定位用的监听器
  LocationClient mLocClient;// 定位相关
  GeoCoder mSearch =null;
  /**
   * Last successful reverse-geocode result, null until one succeeds. A later failure does not
   * clear it, so confirm and the list may still use an older result.
   */
  ReverseGeoCodeResult addressResult;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_address_select);
    ButterKnife.bind(this);
    initToolbar(toolbar);
    initMap();
  }

  @Override public void onPause() {
    mMapView.onPause();
    super.onPause();
  }

  @Override public void onResume() {
    mMapView.onResume();
    super.onResume();
  }

  /**
   * The pin rises 40 px over 300 ms at constant speed, then a second animation drops it back with
   * a bounce over 800 ms. fillAfter keeps the pin raised between the two steps so it does not snap
   * down early.
   */
  private void mapCenterPinAnimation(){
    TranslateAnimation upAnimation = new TranslateAnimation(0.f, 0.f, 0.f, -40.0f);
    upAnimation.setFillAfter(true);
    upAnimation.setDuration(300);
    upAnimation.setInterpolator(new LinearInterpolator());
    upAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {}

      @Override public void onAnimationEnd(Animation animation) {
        TranslateAnimation upAnimation = new TranslateAnimation(0.f, 0.f, -40.0f, 0.f);
        upAnimation.setFillAfter(true);
        upAnimation.setInterpolator(new BounceInterpolator());
        upAnimation.setDuration(800);
        mapCenterPin.startAnimation(upAnimation);
      }

      @Override public void onAnimationRepeat(Animation animation) {}
    });
    mapCenterPin.startAnimation(upAnimation);
  }

  private void initMap(){
    mBaiduMap = mMapView.getMap();
    mMapView.showZoomControls(true);
    mMapView.showScaleControl(false);
    //通过getChildAt()方法获取百度标志
    mMapView.getChildAt(2).setPadding(0,0,0,500);//控制百度地图logo显示位置

    mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

      @Override
      public void onMapStatusChangeStart(MapStatus mapStatus) {
      }

      @Override
      public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
      }

      @Override
      public void onMapStatusChange(MapStatus mapStatus) {
      }

      // Runs once when a gesture or animated move ends, so there is one geocode request per move,
      // not one per frame.
      @Override
      public void onMapStatusChangeFinish(MapStatus mapStatus) {
        mapCenterPinAnimation();

        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
            .location(getCenterLatLng()));
      }
    });

    mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
      @Override public void onMapLoaded() {
        mapCenterPinAnimation();
        // 反地理编码：地理坐标—>地址
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
            .location(getCenterLatLng()));
      }
    });

    // Assigned after the listeners above are registered; they reach it only when called back
    // later.
    mSearch = GeoCoder.newInstance();
    mSearch.setOnGetGeoCodeResultListener(this);

    myListener = new AddressSelectedActivity.MyLocationListenner(this);
    mLocClient = new LocationClient(getApplicationContext());
    mLocClient.registerLocationListener(myListener); // 注册监听函数
    LocationClientOption option = new LocationClientOption();
    option.setOpenGps(true);// 打开gps
    option.setCoorType("bd09ll"); // 设置坐标类型
    option.setScanSpan(100);
    mLocClient.setLocOption(option);
    mLocClient.start();
  }

  /**
   * The target point is half the screen width and half of (screen height − 60), taken from
   * MainActivity's stored sizes. For example, 1080×1920 gives (540, 930), which the projection
   * turns into map coordinates.
   */
  private LatLng getCenterLatLng(){
    Point center = new Point(MainActivity.screenWidth/2, (MainActivity.screenHeigh - 60)/2);
    return mBaiduMap.getProjection().fromScreenLocation(center);
  }

  /**
   * Asks for a fresh fix. MyLocationListenner receives it and recenters the map, and that move
   * ends in a new geocode of the center.
   */
  public void locUser(View view){
    if (mLocClient != null) {
      mLocClient.requestLocation();
    }
  }

  /**
   * Latitude, longitude and region are filled only if a geocode has succeeded. The two text fields
   * always come from the labels, which show the last successful result or the layout's starting
   * text.
   */
  public void confirmAddress(View view){
    EbikeStoreAddress ebikeStoreAddress = new EbikeStoreAddress();
    if (addressResult != null){
      ebikeStoreAddress.setLat(addressResult.getLocation().latitude);
      ebikeStoreAddress.setLon(addressResult.getLocation().longitude);
      ReverseGeoCodeResult.AddressComponent c = addressResult.getAddressDetail();
      ebikeStoreAddress.setCounty(c.district);
      ebikeStoreAddress.setProvince(c.province);
      ebikeStoreAddress.setCity(c.city);
    }
    // The name label holds getAddress() and the address label holds the semantic description, so
    // these go into address and addressDetail in that order.
    ebikeStoreAddress.setAddress(name.getText().toString());
    ebikeStoreAddress.setAddressDetail(address.getText().toString());

    Intent data = new Intent();
    data.putExtra(EBIKE_STORE_ADDRESS, ebikeStoreAddress);
    setResult(RESULT_OK, data);
    finish();
  }

  @Override
  public void onGetGeoCodeResult(GeoCodeResult result) {
  }

  /**
   * Opens the nearby-place list only when there is a geocode result to pass. Otherwise a toast at
   * the top says there is no nearby address.
   */
  public void showAddressList(View view){
    if (addressResult != null) {
      Intent intent = new Intent(this, AddressListActivity.class);
      Bundle data = new Bundle();
      data.putParcelable(ADDRESS_RESULT, addressResult);
      intent.putExtras(data);
      this.startActivityForResult(intent, AddressListActivity.ADDRESS_LIST_REQUEST_CODE);
    }else{
      ToastUtil.showInfoToast(this, "没有附近的地址信息", ToastUtil.Position.TOP);
    }
  }

  /**
   * On a null or failed result a toast is shown, and the previous addressResult and labels stay as
   * they were.
   */
  @Override
  public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
    if (result == null
        || result.error != SearchResult.ERRORNO.NO_ERROR) {
      Toast.makeText(AddressSelectedActivity.this, "抱歉，未能找到结果",
          Toast.LENGTH_LONG).show();
      return;
    }else{
      addressResult = result;
      name.setText(result.getAddress());
      address.setText(result.getSematicDescription());
    }
  }

  /**
   * A place picked from the list becomes this screen's result. Its coordinates and text come from
   * the POI, and province, city and county come from the current addressResult when there is one.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == AddressListActivity.ADDRESS_LIST_REQUEST_CODE && resultCode == RESULT_OK) {

      // The POI's address goes into address and its name into addressDetail, the reverse of the
      // label mapping used by confirmAddress.
      PoiInfo poiInfo = data.getParcelableExtra("POIINFO");
      EbikeStoreAddress ebikeStoreAddress = new EbikeStoreAddress();
      ebikeStoreAddress.setLat(poiInfo.location.latitude);
      ebikeStoreAddress.setLon(poiInfo.location.longitude);
      ebikeStoreAddress.setAddress(poiInfo.address);
      ebikeStoreAddress.setAddressDetail(poiInfo.name);
      if (addressResult != null){
        ReverseGeoCodeResult.AddressComponent addressComponent = addressResult.getAddressDetail();
        ebikeStoreAddress.setCounty(addressComponent.district);
        ebikeStoreAddress.setProvince(addressComponent.province);
        ebikeStoreAddress.setCity(addressComponent.city);
      }

      Intent intent = new Intent();
      intent.putExtra(EBIKE_STORE_ADDRESS, ebikeStoreAddress);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * Static, holding the activity only through a WeakReference, so the location client's reference
   * to this listener does not keep a finished activity alive.
   */
  public static class MyLocationListenner implements BDLocationListener {
    private WeakReference<AddressSelectedActivity> ref;

    /**
     * With a null activity, ref stays null and every later fix is ignored.
     */
    public MyLocationListenner(AddressSelectedActivity activity) {
      if (activity == null)
        return;
      ref = new WeakReference<>(activity);
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
      // Drops fixes once the activity has been collected or was never set.
      if (ref == null){
        return;
      }
      AddressSelectedActivity activity = ref.get();
      if (activity == null){
        return;
      }

      // map view 销毁后不在处理新接收的位置
      if (location == null || activity.mMapView == null
          || location.getLatitude() == 0d || location.getLongitude() == 0d)
        return;
      // Accuracy comes from the fix radius; direction is fixed at 100.
      MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
          .latitude(location.getLatitude()).longitude(location.getLongitude()).build();

      activity.mBaiduMap.setMyLocationData(locData);
      LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
      MapStatus.Builder builder = new MapStatus.Builder();
      // Zoom 19 on the fix. The animated move ends in onMapStatusChangeFinish, which geocodes the
      // new center.
      builder.target(ll).zoom(19.0f);
      activity.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void onReceivePoi(BDLocation poiLocation) {
    }
  }

  /**
   * Stops location updates and releases the map and geocoder.
   */
  @Override
  protected void onDestroy() {
    // 退出时销毁定位
    mLocClient.stop();
    // 关闭定位图层
    mBaiduMap.setMyLocationEnabled(false);
    mMapView.onDestroy();
    mSearch.destroy();
    // Setting this to null makes the listener's mMapView check drop any fix that arrives after
    // this point.
    mMapView = null;
    super.onDestroy();
  }
}
