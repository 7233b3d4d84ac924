/*
 * Shows a tracked vehicle's last known position on a map, next to the phone's own location and the
 * device's signal and power status. On create it draws the locally saved status. While the
 * activity is resumed, a timer asks the server every 15 s for the vehicle's info and data-unit
 * status, on the UI thread. Each drawn vehicle position is converted from GPS coordinates, pinned,
 * centred and reverse geocoded, and the geocoder callback saves the address locally and shows it
 * in the address panel. The location client runs from onStart until onStop.
 */
package com.fennonor.car.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.CarInfo;
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.CarInfoResp;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.po.LatestCarStatus;
import com.fennonor.car.utils.StatusBarModeUtils;
import com.fennonor.car.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UeLocActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Period of the refresh timer in milliseconds: 15000 means vehicle and data-unit status are
     * requested every 15 seconds while resumed.
     */
    private static final int REFRESH_DELAYMILLIS = 15000;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarLayout)
    LinearLayout toolbarLayout;
    @BindView(R.id.mMapView)
    MapView mMapView;
    /**
     * Taken from mMapView in onCreate and set to null in onDestroy, so code that may run later
     * checks it first, as viewLocation does.
     */
    private BaiduMap mBaiduMap;
    @BindView(R.id.myLocView)
    ImageView myLocView;
    @BindView(R.id.carLocView)
    ImageView carLocView;
    @BindView(R.id.gpsIcon)
    ImageView gpsIcon;
    @BindView(R.id.gsmIcon)
    ImageView gsmIcon;
    @BindView(R.id.outPowerIcon)
    ImageView outPowerIcon;
    @BindView(R.id.gpsStrength)
    TextView gpsStrength;
    @BindView(R.id.gsmText)
    TextView gsmText;
    @BindView(R.id.outPowerText)
    TextView outPowerText;
    @BindView(R.id.locAddress)
    TextView locAddress;
    @BindView(R.id.locTime)
    TextView locTime;
    @BindView(R.id.locLable)
    TextView locLable;
    /**
     * Current user's device record from the application; may be null, and getLocation and
     * getGPSDetail then return early.
     */
    private UeInfo ueInfo;
    /**
     * Set from the background thread in showCarLoctionFromDB to the record read from local
     * storage.
     */
    private LatestCarStatus latestCarStatus;
    /**
     * Status currently drawn; a server reply replaces it when none is held, when it has no
     * location time, or when the reply's time is later, while showCarLoctionFromDB overwrites its
     * fields from storage.
     */
    private CarInfo currentCarStatus;
    /**
     * Created in onResume and cancelled in onPause and onDestroy, so at most one refresh schedule
     * runs at a time.
     */
    private Timer timer;
    /**
     * Used on the main thread in the server reply; the background save builds its own formatter
     * because SimpleDateFormat is not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private DateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Holds the activity weakly; created in onCreate before initLocUser registers it with
     * mLocClient.
     */
    private MyLocationListenner myListener;
    /**
     * Options of the last vehicle pin; non-null only after viewLocation has drawn one, which the
     * geocoder callback checks before refreshing the address panel.
     */
    private MarkerOptions mOverlay = null;
    private Marker mMarkerLoc;

    // 车辆位置标记图标
    private BitmapDescriptor bdloc = null;

    /**
     * Reverse geocoder whose one listener, set in onCreate, receives results started by both
     * viewLocation and the marker click.
     */
    private GeoCoder mSearch = null;

    /**
     * Last phone position from the location listener, already in the map's bd09ll coordinates so
     * it is used without conversion; null until the first fix.
     */
    private LatLng myLocll = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_loc);
        ButterKnife.bind(this);
        initWhiteArrowToolbar(toolbar);
        transparentStatusBar();
        StatusBarModeUtils.setStatusMode(this, false);
        // The window draws behind the navigation bar (see transparentStatusBar), so the bottom
        // detail panel is padded by its height.
        findViewById(R.id.location_detail_layout).setPadding(0, 0, 0, getNavigationBarHeight());
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        // Must exist before initLocUser, which registers it with the new location client.
        myListener = new MyLocationListenner(this);

        mBaiduMap = mMapView.getMap();
        // Starts at zoom level 18 before any position is known.
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(18f);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);
        // Pin image shared by the vehicle marker; recycled in onDestroy.
        bdloc = BitmapDescriptorFactory.fromResource(R.drawable.map_pins);
        mBaiduMap.setOnMarkerClickListener(markerClickListener);
        mBaiduMap.setOnMyLocationClickListener(myLocationClickListener);
        myLocView.setOnClickListener(this);
        carLocView.setOnClickListener(this);

        // 地址解析
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                String newLoc = result.getAddress();
                // Empty results are ignored, so a failed lookup leaves the shown address
                // unchanged.
                if (TextUtils.isEmpty(newLoc)) {
                    return;
                }
                try {
                    // Saving runs in the background and stores the address with the current status
                    // unless the saved record is newer.
                    updateNewLoction(newLoc);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only after a vehicle pin has been drawn; the panel then shows the geocoded
                // address.
                if (mOverlay != null) {
                    showLocation(newLoc, currentCarStatus.getLastLocationTime(), currentCarStatus.getLocationType(),
                            currentCarStatus.getHorizontalAccuracy(), currentCarStatus.getGpsSatellite());
                }
            }
        });
        // Sets up the my-location layer and the location client that onStart starts.
        initLocUser();
        // Draws the saved position at once, before the first server reply.
        showCarLoctionFromDB();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLocClient was created in onCreate; it is stopped again in onStop.
        mLocClient.start();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        // Cancelling any earlier timer first keeps a repeated resume from leaving two schedules
        // running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // Zero delay fetches at once, then every REFRESH_DELAYMILLIS; the task posts its work to
        // the UI thread because the results update views.
        timer.schedule(new RemindTask(this), 0, REFRESH_DELAYMILLIS);
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocClient.stop();
    }

    @Override
    public void onDestroy() {
        // Releases the map view, pin image, geocoder, timer and location client, and nulls each
        // field so code that still runs sees null.
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (bdloc != null) {
            bdloc.recycle();
            bdloc = null;
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mMarkerLoc != null) {
            mMarkerLoc = null;
        }
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
            mBaiduMap = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reports the menu as shown without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Centres on the last own fix if there is one, and in either case asks the client for
            // a fresh fix, which arrives through MyLocationListenner.
            case R.id.myLocView:
                if (myLocll != null) {
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(myLocll);
                    mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    showInfoWindow(myLocll, "我的位置");
                }
                mLocClient.requestLocation();
                break;
            case R.id.carLocView:
                // Hides any open bubble and requests the vehicle position now instead of waiting
                // for the timer.
                mBaiduMap.hideInfoWindow();
                getLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Only the address is displayed; null or empty becomes the empty string, which spanString
     * needs because it reads the length.
     */
    private void showLocation(String address, String time, int locationType, String horizontalAccuracy, int satellites) {
        if (TextUtils.isEmpty(address)) {
            address = "";
        }
        locAddress.setText(spanString(address));
    }

    /**
     * 当前车辆状态的定位时间不早于本地保存的车辆状态时，保存当前状态和地址
     */
    private void updateNewLoction(final String address) throws ParseException {
        // Reads and writes storage off the main thread; the outcome is not reported back to the
        // UI.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                // Nothing is saved without a current status and a location time to compare
                // against.
                if (currentCarStatus == null || TextUtils.isEmpty(currentCarStatus.getLastLocationTime())) {
                    return null;
                }
                LatestCarStatus latestCarStatus = RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
                DateFormat bgDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = bgDateFormat.parse(currentCarStatus.getLastLocationTime());
                    // The save is skipped only when the stored time is strictly later; equal times
                    // fall through and overwrite, e.g. when re-saving the record
                    // showCarLoctionFromDB just loaded. A parse failure is logged and the save
                    // continues.
                    if (latestCarStatus != null &&
                            !TextUtils.isEmpty(latestCarStatus.getLastLocTime())
                            && bgDateFormat.parse(latestCarStatus.getLastLocTime())
                            .after(date)) {
                        return null;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The first save for this device creates the record.
                if (latestCarStatus == null) {
                    latestCarStatus = new LatestCarStatus();
                }
                latestCarStatus.setUeSn(ueInfo.getUeSn());
                latestCarStatus.setLat(currentCarStatus.getLat());
                latestCarStatus.setLon(currentCarStatus.getLon());
                latestCarStatus.setAddress(address);
                latestCarStatus.setLastLocTime(currentCarStatus.getLastLocationTime());
                // Stores position, address and location time under this device's serial number.
                RealmManager.saveOrUpdateCurrentCarStatus(latestCarStatus);
                return null;
            }
        }.execute();
    }

    /**
     * 沉浸式状态栏
     */
    private void transparentStatusBar() {
        // From API 21 the status and navigation bars become transparent and the layout extends
        // under them; older versions get a dark blue toolbar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The translucent flags are cleared so that the transparent bar colours set below take
            // effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(flags);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            toolbar.setBackgroundColor(Color.TRANSPARENT);
            // The toolbar becomes transparent and its container shows the gradient drawable behind
            // it.
            toolbarLayout.setBackgroundResource(R.drawable.linear_gradient_shape);
        } else {
            toolbar.setBackgroundColor(getResources().getColor(R.color.dark_blue));
        }
    }

    private void initLocUser() {
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // Normal mode without direction, the default icon, and the given accuracy-circle fill and
        // stroke colours.
        MyLocationConfiguration config = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null,
                getResources().getColor(R.color.alph_30_dark_blue),
                getResources().getColor(R.color.transparent));
        mBaiduMap.setMyLocationConfigeration(config);
        // 初始化定位
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);
        // 初始化定位参数
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll matches the map's coordinates, unlike the vehicle's GPS coordinates, which
        // viewLocation converts.
        option.setCoorType("bd09ll");
        // Asks for a periodic fix every 15000 ms (15 s) while the client runs.
        option.setScanSpan(15000);
        mLocClient.setLocOption(option);
    }

    /**
     * Loads the saved status off the main thread. onPostExecute then copies it field by field into
     * currentCarStatus, creating the object if needed, and draws the result on the main thread.
     * Fields of an existing object are overwritten in place. This also
     * serves as the fallback when the network request fails.
     */
    private void showCarLoctionFromDB() {
        new AsyncTask<Void, Void, String>() {
            // Lets onPostExecute see the record this task found, or null if there was none.
            private LatestCarStatus loaded;

            @Override
            protected String doInBackground(Void... voids) {
                if (ueInfo != null) {
                    // This also sets the activity's latestCarStatus field, from this background
                    // thread.
                    latestCarStatus = RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
                    if (latestCarStatus != null) {
                        loaded = latestCarStatus;
                        return latestCarStatus.getAddress();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String address) {
                super.onPostExecute(address);
                // With no saved record, an existing currentCarStatus is still redrawn below; with
                // neither, nothing is shown.
                if (loaded != null) {
                    if (currentCarStatus == null) {
                        currentCarStatus = new CarInfo();
                    }
                    currentCarStatus.setLat(loaded.getLat());
                    currentCarStatus.setLon(loaded.getLon());
                    currentCarStatus.setGpsSatellite(loaded.getGpsSatellite());
                    currentCarStatus.setLastLocationTime(loaded.getLastLocTime());
                    currentCarStatus.setLocationType(loaded.getLocationType());
                    currentCarStatus.setHorizontalAccuracy(loaded.getHorizontalAccuracy());
                }
                if (currentCarStatus != null) {
                    // Redrawing starts a reverse geocode, whose result later replaces the saved
                    // address shown next.
                    viewLocation(currentCarStatus.getLat(), currentCarStatus.getLon());
                    showLocation(address, currentCarStatus.getLastLocationTime(), currentCarStatus.getLocationType(),
                            currentCarStatus.getHorizontalAccuracy(), currentCarStatus.getGpsSatellite());
                }
            }
        }.execute();
    }

    /**
     * 获得车辆的位置信息
     */
    protected void getLocation() {
        // Without a serial number there is nothing to request.
        if (ueInfo == null || TextUtils.isEmpty(ueInfo.getUeSn())) {
            return;
        }
        // The request runs on an IO thread and its result is handled on the main thread, where
        // views can be changed.
        addSub(RKServices
                .getUeService()
                .getCarInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CarInfoResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the saved position is drawn instead and a network error toast
                        // is shown.
                        showCarLoctionFromDB();
                        ToastUtil.showInfoToast(UeLocActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(CarInfoResp carInfoResp) {

                        // Only state 0 with data counts as a position; anything else shows a
                        // no-position toast.
                        if (carInfoResp != null && carInfoResp.getState() == 0 && carInfoResp.getData() != null) {
                            CarInfo carInfo = carInfoResp.getData();
                            try {
                                // A source of "1" appends a suffix to the report time shown.
                                if (!TextUtils.isEmpty(carInfo.getSource()) && "1".equals(carInfo.getSource())) {
                                    locTime.setText(carInfo.getLastReportTime() + "(蓝牙)");
                                } else {
                                    locTime.setText(carInfo.getLastReportTime());
                                }
                                // Example: holding 10:00:00 and receiving 10:00:15 on the same day
                                // makes the reply currentCarStatus; an equal or earlier reply
                                // keeps the held status, which is still redrawn.
                                Date osTime = dateFormat.parse(carInfo.getLastLocationTime());
                                Date localTime = null;
                                if (currentCarStatus != null &&
                                        !TextUtils.isEmpty(currentCarStatus.getLastLocationTime())) {
                                    localTime = dateFormat.parse(currentCarStatus.getLastLocationTime());
                                }
                                if (localTime == null || localTime.before(osTime)) {
                                    currentCarStatus = carInfo;
                                }
                                // Either way the map is redrawn and reverse geocoded; a parse
                                // failure above skips this redraw.
                                viewLocation(currentCarStatus.getLat(), currentCarStatus.getLon());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {

                            ToastUtil.showInfoToast(UeLocActivity.this,
                                    "没有车辆位置信息", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Shows a text bubble at the given map point; address must not be null, since its length is
     * read.
     */
    private void showInfoWindow(LatLng latLng, String address) {
        TextView textView = new TextView(this);
        textView.setBackgroundResource(R.drawable.ic_paopaoview);
        textView.setTextColor(getResources().getColor(R.color.text));
        SpannableStringBuilder spanString = new SpannableStringBuilder(address);
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(getResources().
                getDimensionPixelSize(R.dimen.subhead1));
        spanString.setSpan(textSizeSpan, 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanString);
        // The last argument is the vertical offset in pixels; 0 places the bubble at the point
        // itself.
        InfoWindow window = new InfoWindow(textView, latLng, 0);
        mBaiduMap.showInfoWindow(window);
    }


    /**
     * Converts a raw GPS position to map coordinates, replaces all overlays with one vehicle pin,
     * pans to it and starts a reverse geocode handled by the listener set in onCreate.
     */
    public void viewLocation(double lat, double lon) {
        if (mBaiduMap == null) {
            return;
        }
        // Only latitudes strictly between 0 and 180 are drawn; for example a latitude of 0 leaves
        // the map as it was.
        if (lat > 0 && lat < 180) {
            // 将GPS设备采集的原始GPS坐标转换成百度坐标
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            // sourceLatLng待转换坐标
            converter.coord(new LatLng(lat, lon));
            LatLng desLatLng = converter.convert();
            // Clearing first leaves just the new pin on the map.
            mBaiduMap.clear();
            mOverlay = new MarkerOptions().position(desLatLng)
                    .icon(bdloc).perspective(false).zIndex(7);
            mMarkerLoc = (Marker) (mBaiduMap.addOverlay(mOverlay));
            // 更新地图中心
            MapStatusUpdate u1 = MapStatusUpdateFactory
                    .newLatLng(new LatLng(desLatLng.latitude, desLatLng.longitude));
            // 移动到某经纬度
            mBaiduMap.animateMapStatus(u1);
            // The address arrives later in onGetReverseGeoCodeResult, which saves it and refreshes
            // the panel.
            mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(desLatLng));
        }
    }

    /**
     * Applies the text colour and subhead size across the whole address; address must not be null.
     */
    private SpannableStringBuilder spanString(String address) {
        SpannableStringBuilder spanString = new SpannableStringBuilder(address);
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text));
        AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(getResources().
                getDimensionPixelSize(R.dimen.subhead1));
        spanString.setSpan(foreColorSpan, 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(textSizeSpan, 0, address.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    /**
     * 获得车辆的GPS信号信息
     */
    private void getGPSDetail() {
        // Called with getLocation on each timer tick; errors are ignored, so icons and texts keep
        // their last state.
        if (ueInfo == null) {
            return;
        }
        addSub(RKServices
                .getUeService()
                .getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataUnitInfoResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState() == 0) {
                            DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
                            if (dataUnitInfo != null) {
                                // Online status "1" selects status_gsm; any other value, empty or
                                // null selects status_gsm_selected.
                                if (!TextUtils.isEmpty(dataUnitInfo.getOnlineStatus())
                                        && dataUnitInfo.getOnlineStatus().equals("1")) {
                                    gsmIcon.setImageResource(R.drawable.status_gsm);
                                } else {
                                    gsmIcon.setImageResource(R.drawable.status_gsm_selected);
                                }
                                // Shows the GPS signal value in parentheses beside the GSM icon.
                                gsmText.setText("(" + dataUnitInfo.getGpsSignal() + ")");
                                gsmText.setTextColor(getResources().getColor(R.color.secondary_text));
                                try {
                                    // Example: "5" is at least 4 and selects status_gps_selected,
                                    // "3" selects status_gps; a non-numeric value leaves the icon
                                    // unchanged, but the text below still shows it.
                                    int satellite = Integer.parseInt(dataUnitInfo.getGpsSatellite());
                                    if (satellite >= 4) {
                                        gpsIcon.setImageResource(R.drawable.status_gps_selected);
                                    } else {
                                        gpsIcon.setImageResource(R.drawable.status_gps);
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                gpsStrength.setText("(" + dataUnitInfo.getGpsSatellite() + ")");
                                gpsStrength.setTextColor(getResources().getColor(R.color.secondary_text));
                                // 判断是否是电池锁的sn,如果是,则显示电量
                                if (ueInfo.getUeSn().startsWith("P")) {
                                    if (getIntent() != null) {
                                        int electricity = getIntent().getIntExtra("SOC", 0);
                                        outPowerText.setText("(" + electricity + ")");
                                    }
                                } else {
                                    // Status "0" shows the power-on icon with a fixed label; any
                                    // other value, including empty, shows the off icon with the
                                    // raw value in parentheses.
                                    if (!TextUtils.isEmpty(dataUnitInfo.getOutElecStatus()) && "0".equals(dataUnitInfo.getOutElecStatus())) {
                                        outPowerIcon.setImageResource(R.drawable.status_out_power_on);
                                        outPowerText.setText("(外电)");
                                    } else {
                                        outPowerIcon.setImageResource(R.drawable.status_out_power_off);
                                        outPowerText.setText("(" + dataUnitInfo.getOutElecStatus()
                                                + ")");
                                    }
                                    outPowerText.setTextColor(getResources().getColor(R.color.secondary_text));
                                }
                            }
                        }

                    }

                }));
    }

    /**
     * Runs on the timer's thread and posts both refresh requests to the UI thread; the activity is
     * held weakly so a pending task does not keep it alive.
     */
    private static class RemindTask extends TimerTask {
        private WeakReference<UeLocActivity> ref;

        RemindTask(UeLocActivity activity) {
            if (activity != null) {
                ref = new WeakReference<>(activity);
            }
        }

        @Override
        public void run() {
            // Null when the task was built with a null activity.
            if (ref == null) {
                return;
            }
            final UeLocActivity ueLocActivity = ref.get();
            // The activity has been collected, so there is nothing to refresh.
            if (ueLocActivity == null) {
                return;
            }
            ueLocActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ueLocActivity.getLocation();
                    ueLocActivity.getGPSDetail();
                }
            });
        }
    }

    /**
     * 地图上的点点击监听
     */
    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {

        // Hides the bubble and geocodes the vehicle's position again, converting it from GPS first
        // as viewLocation does; the result refreshes the address panel.
        public boolean onMarkerClick(Marker marker) {
            mBaiduMap.hideInfoWindow();
            // Same latitude range as viewLocation.
            if (currentCarStatus != null && currentCarStatus.getLat() > 0 && currentCarStatus.getLat() < 180) {
                LatLng sourceLatLng = new LatLng(currentCarStatus.getLat(), currentCarStatus.getLon());
                CoordinateConverter converterGps = new CoordinateConverter();
                converterGps.from(CoordinateConverter.CoordType.GPS);
                // sourceLatLng待转换坐标
                converterGps.coord(sourceLatLng);
                LatLng desLatLng = converterGps.convert();
                mSearch.reverseGeoCode((new ReverseGeoCodeOption()).location(desLatLng));
            }
            return false;
        }

    };

    /**
     * 定位SDK监听函数
     */
    public static class MyLocationListenner implements BDLocationListener {
        /**
         * Held weakly, so the location client that keeps this listener does not keep the activity
         * alive.
         */
        private WeakReference<UeLocActivity> ref;

        public MyLocationListenner(UeLocActivity activity) {
            if (activity != null) {
                ref = new WeakReference<>(activity);
            }
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (ref == null) {
                return;
            }
            UeLocActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            // Receive Location
            if (location == null || activity.mMapView == null
                    || location.getLatitude() == 0.0 || location.getLongitude() == 0.0) {
                // Fixes that are null, arrive after the map view is gone, or have a latitude or
                // longitude of exactly 0.0 are dropped.
                return;
            }
            // Accuracy radius comes from the fix; direction is fixed at 100 degrees.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            activity.mBaiduMap.setMyLocationData(locData);
            // Kept for the my-location button and layer click, which centre on it without
            // conversion.
            activity.myLocll = new LatLng(location.getLatitude(), location.getLongitude()
            );
        }

        public void onReceivePoi(BDLocation location) {
        }
    }

    /**
     * 定位图层点击监听
     */
    BaiduMap.OnMyLocationClickListener myLocationClickListener = new BaiduMap.OnMyLocationClickListener() {

        @Override
        public boolean onMyLocationClick() {
            // With a fix, the bubble is shown at it; otherwise a new fix is requested and the
            // bubble needs another tap.
            if (myLocll != null) {
                showInfoWindow(myLocll, "我的位置");
            } else {
                //定位自己的位置
                mLocClient.requestLocation();
            }
            return false;
        }
    };

    /**
     * Holds an info-bubble layout's address, time and GPS text views, filled through ButterKnife
     * when the holder is built.
     */
    class PaoPaoHolder {
        @BindView(R.id.address)
        TextView address;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.gps)
        TextView gps;
        /**
         * Root view that was passed to the constructor.
         */
        View view;

        public PaoPaoHolder(View view) {
            this.view = view;
            ButterKnife.bind(this, view);
        }
    }
}
