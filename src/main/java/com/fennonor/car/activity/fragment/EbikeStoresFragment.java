/*
 * Shows service outlets for one city on a Baidu map, with store markers, a district outline and
 * the user's live position. When the activity is created, it sets up the map and pauses the host
 * activity's location client. It then asks for location permission before starting its own client.
 * It loads stores for the cached city, the GPS city or a city chosen in a picker. Requests run
 * through RxJava on an io thread and draw markers on the main thread. A marker tap or an EventBus
 * post adds a detail fragment to the tabhost container. Map centre, zoom, city and store list are
 * cached in onPause and replayed when no city is given.
 */
package com.fennonor.car.activity.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.clusterutil.clustering.ClusterItem;
import com.baidu.mapapi.clusterutil.clustering.ClusterManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.district.DistrictResult;
import com.baidu.mapapi.search.district.DistrictSearch;
import com.baidu.mapapi.search.district.DistrictSearchOption;
import com.baidu.mapapi.search.district.OnGetDistricSearchResultListener;
import com.blankj.utilcode.util.FragmentUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.model.Ebike;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.model.EbikeUser;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.GetEbikeStoresResp;
import com.dalbetia.rkserverapi.resp.GetEbikeUsersResp;
import com.dalbetia.rkserverapi.resp.GetEbikesResp;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.ApplyForVipActivity;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.model.Filter;
import com.fennonor.car.model.Gps;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.po.MapInfoCache;
import com.fennonor.car.utils.AndroidTools;
import com.fennonor.car.utils.BadgeBus;
import com.fennonor.car.utils.ByteConvert;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.ZoomControlView;
import com.zaaach.citypicker.CityPickerActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EbikeStoresFragment extends BaseFragment implements OnGetDistricSearchResultListener {
    @BindView(R.id.mMapView)
    TextureMapView mMapView;
    @BindView(R.id.applyForVipImage)
    ImageView applyForVipImage;
    @BindView(R.id.applyForVipLayout)
    RelativeLayout applyForVipLayout;
    @BindView(R.id.applyNote)
    TextView applyNote;
    @BindView(R.id.msgBadge)
    View msgBadge;
    @BindView(R.id.msgBtn)
    ImageView msgBtn;
    @BindView(R.id.btnFilter)
    ImageView btnFilter;
    @BindView(R.id.myLocView)
    ImageView myLocView;
    @BindView(R.id.btn_close)
    ImageView btnClose;
    @BindView(R.id.filterValue)
    TextView filterValue;
    @BindView(R.id.filterValueLayout)
    LinearLayout filterValueLayout;
    @BindView(R.id.map_zoomcontrol)
    ZoomControlView mZoomControlView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.dropdown)
    ImageView dropDown;
    @BindView(R.id.showCityListLayout)
    LinearLayout showCityListLayout;

    private DisplayImageOptions options;
    /**
     * Point halfway across the screen and halfway down the height left after 126 dp is taken off;
     * see onCreate.
     */
    private Point centerPoint;
    private BaiduMap mBaiduMap;
    private UiSettings mUiSettings;
    /**
     * Bundle key that addMarkerByView uses to store the EbikeStore on each marker; the marker
     * click listener reads the store back under the same key.
     */
    public static final String MARKER_DATA = "MARKER_DATA";
    private LayoutInflater mLayoutInflater;
    /**
     * Static and so shared across instances; this class only ever sets it to true, either in
     * initLoction or on the first valid location fix.
     */
    public static boolean locSuccess;
    private LocationClient mLocClient;
    /**
     * Last fix with non-zero coordinates, written by MyLocationListenner.
     */
    public static BDLocation userLocation;
    /**
     * Created only when location permission is granted, together with mLocClient.
     */
    private MyLocationListenner myListener;

    /**
     * Emptied in onActivityCreated and again whenever loadEbikes receives a response list.
     */
    private List<LatLng> mGeoPointsList;
    // 查看全部车辆时的cluster monitor
    private ClusterManager.OnDataChangeStatusListener onDataChangeStatusListener = null;
    // 地区圈
    private DistrictSearch mDistrictSearch;
    /**
     * Set from a Filter posted on EventBus and cleared by the close button; loadEbikesByFilter
     * turns it into query parameters.
     */
    private Filter mFilter;
    /**
     * Set by the my-location button; the next valid fix recentres the map and clears it, so each
     * press recentres exactly once.
     */
    private boolean isPressLoction = false;

    /**
     * City name without the trailing "市", set when a city load subscribes or when the cache is
     * restored; cacheMapInfo saves it.
     */
    private String currentCity = "";
    /**
     * Null while a city load is pending, then replaced by the server list on the io thread; cached
     * in onPause and checked when the load completes.
     */
    private List<EbikeStore> ebikeStoreList = null;
    /**
     * Most recent city load, kept so a new city request can cancel it before clearing the
     * overlays.
     */
    private Subscription cityStoresSubscription;
    /**
     * Icon for stores of type 4; it and the regular store icon are created in onActivityCreated
     * and recycled in onDestroyView.
     */
    private BitmapDescriptor batteryEbikeStoreMarkerbp;
    private BitmapDescriptor ebikeStoreMarkerbp;

    /**
     * True only for a city chosen in the picker; onGetDistrictResult consumes it to zoom to the
     * city outline once.
     */
    boolean manualLoadMapData;

    User user;
    /**
     * Taken from MainActivity.getUserGps, or created by the location listener after a button
     * press; its city is passed to the city picker.
     */
    Gps gps;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Example: with a 1080 x 1920 screen where 126 dp converts to 378 px, the point is (540,
        // (1920 - 378) / 2 = 771).
        centerPoint = new Point(MainActivity.screenWidth / 2,
                (MainActivity.screenHeigh - AndroidTools.dip2px(getActivity(), 126)) / 2);
        mGeoPointsList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebikestores, container, false);
        ButterKnife.bind(this, view);
        initToolbar(toolbar);
        // Registered once per view; onDestroyView unregisters it, so showDetail only receives
        // events while the view exists.
        EventBus.getDefault().register(this);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.map_pin_default)
                .showImageForEmptyUri(R.drawable.map_pin_default)
                .showImageOnFail(R.drawable.map_pin_default)
                .cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Resets the filter state so that a recreated view starts unfiltered.
        filterValueLayout.setVisibility(View.GONE);
        filterValue.setText("");
        mFilter = null;
        mGeoPointsList.clear();
        // Does nothing until permission is granted, because mLocClient stays null before that; the
        // fix that follows the press is handled in MyLocationListenner.
        myLocView.setOnClickListener(v -> {
            if (mLocClient != null) {
                isPressLoction = true;
                mLocClient.requestLocation();
            }
        });
        applyForVipLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ApplyForVipActivity.class);
            startActivityForResult(intent, ApplyForVipActivity.APPLYFOR_VIP_REQUEST_CODE);

        });
        // The filter fragment is added on top, into the android.R.id.tabhost container.
        btnFilter.setOnClickListener(v ->
                FragmentUtils.addFragment(getFragmentManager(), EbikeFilterFragment.getInstance(getFragmentManager()), android.R.id.tabhost));
        // Clears the filter label and value, shows the filter button again and zooms out to level
        // 11.
        btnClose.setOnClickListener(v -> {
            filterValue.setText("");
            filterValueLayout.setVisibility(View.GONE);
            btnFilter.setVisibility(View.VISIBLE);
            mFilter = null;
            MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(11);
            mBaiduMap.animateMapStatus(status);
        });
        // Both icons must exist before any store marker is drawn, so they are created before the
        // first load.
        ebikeStoreMarkerbp = BitmapDescriptorFactory.fromResource(R.drawable.map_pins_ebikestore);
        batteryEbikeStoreMarkerbp = BitmapDescriptorFactory.fromResource(R.drawable.map_pins_battery);
        mLayoutInflater = getActivity().getLayoutInflater();
        // Order matters: the host client stops first, initMap sets mBaiduMap for everything below,
        // and the load runs last.
        controlMainActivityLoc(true);
        initMap();
        locUser();
        initUserRole();
        // With no city and no manual flag, the map state comes from the cache or, failing that,
        // from the GPS city.
        showCityEbikeStore(null, false);
        // The picker result returns through onActivityResult under REQUEST_CODE_PICK_CITY.
        showCityListLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), CityPickerActivity.class);
            if (gps != null)
                intent.putExtra("CITY", gps.getCity());
            startActivityForResult(intent, REQUEST_CODE_PICK_CITY);
            getActivity().overridePendingTransition(R.anim.activity_open, R.anim.anim_no);
        });
    }

    /**
     * Hides the VIP bar when no user is stored or when the roles string equals exactly
     * "DEALER,USER". Any other roles show it in circle form; for example "USER,DEALER" shows it,
     * because the match is on the whole string.
     */
    private void initUserRole() {
        user = RealmManager.queryUser(getActivity());
        if (user != null && !TextUtils.isEmpty(user.getRoles()) && "DEALER,USER".equals(user.getRoles())) {
            applyForVipLayout.setVisibility(View.GONE);
        } else if (user == null) {
            applyForVipLayout.setVisibility(View.GONE);
        } else {
            applyForVipLayout.setVisibility(View.VISIBLE);
            hideApplyForVipBar();
        }
    }

    /**
     * After a return from background, keeps the full bar for 5 s and then animates it to a circle;
     * the flag is reset so this happens once per return. Otherwise the bar snaps straight to a 55
     * dp circle with the note hidden.
     */
    private void hideApplyForVipBar() {
        if (WisdomFennonorApplication.isFromBackground) {
            WisdomFennonorApplication.isFromBackground = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have been detached during the 5 s delay; without a context,
                    // dip2px and the views are left alone.
                    if (getContext() != null) {
                        animateToCircleBtn();
                    }
                }
            }, 5000);
        } else {
            applyNote.setAlpha(0.0f);
            applyForVipImage.setAlpha(1.0f);
            int pxCircleWith = AndroidTools.dip2px(getContext(), 55);
            applyForVipLayout.getLayoutParams().width = pxCircleWith;
            applyForVipLayout.requestLayout();
        }
    }

    /**
     * Animates the layout width linearly from its measured width down to 55 dp over 200 ms.
     */
    private void animateToCircleBtn() {
        final int width = applyForVipLayout.getMeasuredWidth();
        final int pxCircleWith = AndroidTools.dip2px(getContext(), 55);
        ValueAnimator anim = ValueAnimator.ofInt(width, pxCircleWith);
        anim.setInterpolator(new LinearInterpolator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animVal = (int) animation.getAnimatedValue();
                // The note fades as the bar shrinks: with a start width of 330 px, a value of 165
                // gives alpha 0.5.
                float alpha = (float) animVal / width;
                applyNote.setAlpha(alpha);
                // The final ratio is 55 dp over the start width, not zero, so the last frame
                // forces the note fully transparent and the icon opaque.
                if (pxCircleWith == animVal) {
                    applyNote.setAlpha(0.0f);
                    applyForVipImage.setAlpha(1.0f);
                }
                applyForVipLayout.getLayoutParams().width = animVal;
                applyForVipLayout.requestLayout();
            }
        });
        anim.setDuration(200);
        anim.start();
    }

    private void initMap() {
        // 隐藏baidu logo
        View child = mMapView.getChildAt(1);
        // The type check ensures that only an ImageView or ZoomControls at child index 1 is
        // hidden.
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mBaiduMap = mMapView.getMap();
        mUiSettings = mBaiduMap.getUiSettings();
        // Disables the overlooking (tilt) gesture.
        mUiSettings.setOverlookingGesturesEnabled(false);
        // 隐藏baidu自带缩放控件
        mZoomControlView.setMapView(mMapView);
        mMapView.showZoomControls(false);
        mMapView.showScaleControl(false);

        // Only markers whose extras hold an EbikeStore open a detail fragment; the listener
        // returns false for every marker.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                if (bundle != null) {
                    Parcelable parcelable = bundle.getParcelable(MARKER_DATA);
                    if (parcelable instanceof EbikeStore) {
                        EbikeStore ebikeStore = (EbikeStore) parcelable;
                        EbikeStoreDetailFragment ebikeStoreDetailFragment = new EbikeStoreDetailFragment();
                        ebikeStoreDetailFragment.setEbikeStore(ebikeStore);
                        FragmentUtils.addFragment(getFragmentManager(), ebikeStoreDetailFragment, android.R.id.tabhost);
                    }
                }
                return false;
            }
        });

        // This fragment receives the district results; onDestroy destroys the search.
        mDistrictSearch = DistrictSearch.newInstance();
        mDistrictSearch.setOnDistrictSearchListener(this);
    }

    @Override
    public void onGetDistrictResult(DistrictResult districtResult) {
        // Draws each outline ring as a 3-wide dark blue line and adds all of its points to one
        // bounds builder.
        if (districtResult == null) {
            return;
        }
        if (districtResult.error == SearchResult.ERRORNO.NO_ERROR) {
            List<List<LatLng>> polyLines = districtResult.getPolylines();
            if (polyLines == null) {
                return;
            }
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (List<LatLng> subList : polyLines) {
                PolylineOptions ooPolyline = new PolylineOptions().width(3)
                        .points(subList).dottedLine(false).color(getResources().getColor(R.color.dark_blue));
                mBaiduMap.addOverlay(ooPolyline);
                for (LatLng latLng : subList) {
                    builder.include(latLng);
                }
            }
            // 手动选择城市或无缓存时，缩放地图到城市范围
            MapInfoCache mapInfoCache = WisdomFennonorApplication.getMapInfoCache(getContext());
            // Fits the map to the city only for a picker choice or when nothing is cached, so a
            // restored centre and zoom are kept otherwise; clearing the flag stops later results
            // from refitting.
            if (manualLoadMapData || mapInfoCache == null) {
                manualLoadMapData = false;
                mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
            }
        }
    }

    private void showEbikeStoreMarker(EbikeStore ebikeStore) {
        // Type 4 gets the battery icon and every other type the regular store icon.
        if (ebikeStore.getType() == 4) {
            addMarkerByView(ebikeStore, batteryEbikeStoreMarkerbp);
        } else {
            addMarkerByView(ebikeStore, ebikeStoreMarkerbp);
        }
    }

    /**
     * 在网点位置添加 Marker，并把网点数据存入 Marker 的附加信息
     */
    private void addMarkerByView(EbikeStore item, BitmapDescriptor bd) {
        // zIndex 8 with a grow animation; the store is stored in the marker extras for the click
        // listener.
        LatLng markerLatLng = new LatLng(item.getLat(), item.getLon());
        MarkerOptions options = new MarkerOptions().position(markerLatLng)
                .icon(bd)
                .perspective(false)
                .zIndex(8);
        // 生长动画
        options.animateType(MarkerOptions.MarkerAnimateType.grow);
        Marker onMarker = (Marker) mBaiduMap.addOverlay(options);
        Bundle bundle = new Bundle();
        bundle.putParcelable(MARKER_DATA, item);
        onMarker.setExtraInfo(bundle);
    }

    /**
     * Centres at zoom 19 on the host's GCJ coordinates, skipping a fix whose latitude or longitude
     * is zero.
     */
    private void initLoction() {
        FragmentActivity mActivity = getActivity();
        if (mActivity != null) {
            Gps gps = ((MainActivity) mActivity).getUserGps();
            if (gps != null && gps.getGcjLat() != 0 && gps.getGcjLon() != 0) {
                LatLng mLatLng = new LatLng(gps.getGcjLat(), gps.getGcjLon());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(mLatLng).zoom(19);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                locSuccess = true;
            }
        }
    }

    private void clearOverlay() {
        // Removes every overlay, including the district outline and all markers.
        mBaiduMap.clear();
    }

    private void clearData() {
        clearSub();
        clearOverlay();
    }

    @Override
    public void onResume() {
        // The map view resumes before super; the badge is attached only while resumed and detached
        // in onPause.
        mMapView.onResume();
        super.onResume();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null)
            badgeBus.add(msgBadge);
    }

    @Override
    public void onPause() {
        // Caches before the map view pauses, so centre and zoom are read from the live map.
        cacheMapInfo();
        mMapView.onPause();
        super.onPause();
        BadgeBus badgeBus = WisdomFennonorApplication.getBadgeBus(getContext());
        if (badgeBus != null)
            badgeBus.remove(msgBadge);
    }

    @Override
    public void onDestroyView() {
        // The map view itself is destroyed later, in onDestroy.
        mMapView.setVisibility(View.INVISIBLE);
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Restarts the host activity's location client, which was stopped while this map was
        // shown.
        controlMainActivityLoc(false);
        // Nulling the client stops onStart and the button handler from using a stopped client.
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }
        mBaiduMap.setMyLocationEnabled(false);
        if (ebikeStoreMarkerbp != null) {
            ebikeStoreMarkerbp.recycle();
            ebikeStoreMarkerbp = null;
        }
        if (batteryEbikeStoreMarkerbp != null) {
            batteryEbikeStoreMarkerbp.recycle();
            batteryEbikeStoreMarkerbp = null;
        }
    }

    /**
     * Accepts any object posted on EventBus and dispatches on its type; objects of other types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showDetail(Object object) {
        if (object instanceof Ebike) {
            EbikeDetailFragment ebikeDetailFragment = new EbikeDetailFragment();
            ebikeDetailFragment.setEbike((Ebike) object);
            FragmentUtils.addFragment(getFragmentManager(), ebikeDetailFragment, android.R.id.tabhost);
        } else if (object instanceof Filter) {
            filterValueLayout.setVisibility(View.VISIBLE);
            btnFilter.setVisibility(View.GONE);
            mFilter = (Filter) object;
            // A serial number takes precedence; otherwise the label joins each set criterion, each
            // followed by a space.
            if (!TextUtils.isEmpty(mFilter.getUeSn())) {
                filterValue.setText(mFilter.getUeSn());
            } else {
                StringBuilder filterResult = new StringBuilder();
                if (mFilter.getMileage() > 0) {
                    // Mileage of 25000 gives ">2万5000km"; 800 gives ">800km".
                    if (mFilter.getMileage() >= 10000) {
                        filterResult.append(">" + (mFilter.getMileage() / 10000) + "万" + (mFilter.getMileage() % 10000) + "km");
                    } else if (mFilter.getMileage() > 0) {
                        filterResult.append(">" + (mFilter.getMileage() % 10000) + "km");
                    }
                    filterResult.append(" ");
                }
                if (mFilter.getServiceTime() > 0) {
                    // Service time is in months: 30 gives ">2年6月" and 5 gives ">5月".
                    if (mFilter.getServiceTime() >= 12) {
                        filterResult.append(">" + (mFilter.getServiceTime() / 12) + "年" + (mFilter.getServiceTime() % 12) + "月");
                    } else if (mFilter.getServiceTime() > 0) {
                        filterResult.append(">" + (mFilter.getServiceTime() % 12) + "月");
                    }
                    filterResult.append(" ");
                }
                // -1 means unset; a network status of 0 shows "在线", and any other value shows
                // "离线".
                if (mFilter.getStatusNetwork() != -1) {
                    if (mFilter.getStatusNetwork() == 0) {
                        filterResult.append("在线");
                    } else {
                        filterResult.append("离线");
                    }
                    filterResult.append(" ");
                }
                if (mFilter.getStatusFault() != -1) {
                    if (mFilter.getStatusFault() == 0) {
                        filterResult.append("无故障");
                    } else {
                        filterResult.append("有故障");
                    }
                    filterResult.append(" ");
                }
                filterValue.setText(filterResult.toString());
            }
            // Every applied filter zooms out to level 10.
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(10);
            mBaiduMap.animateMapStatus(mapStatusUpdate);
        } else if (object instanceof EbikeStore) {
            EbikeStore ebikeStore = (EbikeStore) object;
            EbikeStoreDetailFragment ebikeStoreDetailFragment = new EbikeStoreDetailFragment();
            ebikeStoreDetailFragment.setEbikeStore(ebikeStore);
            FragmentUtils.addFragment(getFragmentManager(), ebikeStoreDetailFragment, android.R.id.tabhost);
        }
    }

    /**
     * 地图Fragment启动时停止主Activiy定位
     *
     * @param isStart true ：停止定位，false：开启定位
     */
    private void controlMainActivityLoc(boolean isStart) {
        // 在主Activi中定位，地图视图中不需要定位
        if (getActivity() != null) {
            // The host must be MainActivity because of the cast; true stops its client and false
            // restarts it.
            if (isStart) {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.getLocClient() != null)
                    mainActivity.getLocClient().stop();
            } else {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity.getLocClient() != null)
                    mainActivity.getLocClient().start();
            }
        }
    }

    private void cacheMapInfo() {
        // Writes to the application-level cache that showCityEbikeStore, resumeFromMapInfoCache
        // and onGetDistrictResult read. The list may be null if a city load is still in flight.
        LatLng centerLatLng = mBaiduMap.getMapStatus().target;
        MapInfoCache mapInfoCache = new MapInfoCache();
        mapInfoCache.setCurrentCity(currentCity);
        mapInfoCache.setEbikeStoreList(ebikeStoreList);
        mapInfoCache.setCenterLatLng(centerLatLng);
        mapInfoCache.setZoom(mBaiduMap.getMapStatus().zoom);
        WisdomFennonorApplication.setMapInfoCache(getContext(), mapInfoCache);
    }

    /**
     * 显示城市的网点，未指定城市时从缓存或当前定位城市恢复
     *
     * @param city          当前城市
     * @param manualLoadMap 手动选择城市显示 true,否则为 false
     */
    private void showCityEbikeStore(String city, boolean manualLoadMap) {
        // Stored before the load starts, so the district result it triggers sees the flag.
        manualLoadMapData = manualLoadMap;
        // A non-empty city wins. Otherwise the cache comes before the GPS city, and if neither is
        // available nothing is loaded.
        if (!TextUtils.isEmpty(city)) {
            setToolbarTitle(city);
            loadEbikeStoresByCity(city, manualLoadMapData);
        } else {
            if (getActivity() != null) {
                gps = ((MainActivity) getActivity()).getUserGps();
            }
            // 从内存中获取最后一次选择的城市与当前城市
            if (WisdomFennonorApplication.getMapInfoCache(getContext()) != null) {
                resumeFromMapInfoCache();
            }else if (gps != null && !TextUtils.isEmpty(gps.getCity())) {
                setToolbarTitle(gps.getCity());
                loadEbikeStoresByCity(gps.getCity(), manualLoadMapData);
            }
        }
    }

    /**
     * 从缓存中恢复地图的区域与中心地图的状态,并加载当前城市的数据
     */
    private void resumeFromMapInfoCache() {
        MapInfoCache mapInfoCache = WisdomFennonorApplication.getMapInfoCache(getContext());
        // Without a cached centre, nothing is restored, not even the city.
        if (mapInfoCache != null && mapInfoCache.getCenterLatLng() != null) {
            MapStatus.Builder builder = new MapStatus.Builder();
            // Moves to the cached centre first, then applies the cached zoom in a second
            // animation.
            builder.target(mapInfoCache.getCenterLatLng());
            //经纬度
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(mapInfoCache.getZoom());
            mBaiduMap.animateMapStatus(mapStatusUpdate);//设置缩放级别
            currentCity = mapInfoCache.getCurrentCity();
            if (!TextUtils.isEmpty(currentCity)) {
                setToolbarTitle(currentCity);
                // Redraws the city outline; because a cache exists and the manual flag is false,
                // the result does not refit the map.
                DistrictSearchOption mDistrictSearchOption = new DistrictSearchOption().cityName(currentCity);
                mDistrictSearch.searchDistrict(mDistrictSearchOption);
            }
            ebikeStoreList = mapInfoCache.getEbikeStoreList();
            if (ebikeStoreList != null && ebikeStoreList.size() > 0) {
                // Replays the cached stores as markers without a network call, skipping points
                // with a zero latitude or longitude.
                Observable.from(mapInfoCache.getEbikeStoreList())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EbikeStore>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(EbikeStore ebikeStore) {
                                if (ebikeStore != null && ebikeStore.getLat() != 0 && ebikeStore.getLon() != 0) {
                                    showEbikeStoreMarker(ebikeStore);
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLocClient is null until permission is granted or after onDestroyView.
        if (mLocClient != null)
            mLocClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling mMapView lets MyLocationListenner ignore fixes that arrive after destruction.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mDistrictSearch.destroy();
    }

    /**
     * Turns the filter into nullable query values, where null means no constraint. Mileage and
     * service time are sent only when above 0. A fault status of 0 or 1 maps to false or true; a
     * network status of 0 maps to online true and 1 to false; any other value leaves them null.
     */
    private void loadEbikesByFilter(String city) {
        String searchEquipSn = null;
        String searchMileage = null;
        String searchServiceTime = null;
        Boolean searchFault = null;
        Boolean searchOnline = null;
        if (mFilter != null) {
            if (!TextUtils.isEmpty(mFilter.getUeSn())) {
                searchEquipSn = mFilter.getUeSn();
            }
            if (mFilter.getMileage() > 0) {
                searchMileage = String.valueOf(mFilter.getMileage());
            }
            if (mFilter.getServiceTime() > 0) {
                searchServiceTime = String.valueOf(mFilter.getServiceTime());
            }
            if (mFilter.getStatusFault() == 0) {
                searchFault = false;
            } else if (mFilter.getStatusFault() == 1) {
                searchFault = true;
            }
            if (mFilter.getStatusNetwork() == 0) {
                searchOnline = true;
            } else if (mFilter.getStatusNetwork() == 1) {
                searchOnline = false;
            }
        }
        loadEbikes(city, searchEquipSn, searchMileage, searchServiceTime, searchFault, searchOnline);
    }

    /**
     * Clears subscriptions and overlays, then reloads the stores for the city without the city
     * suffix handling of loadEbikeStoresByCity.
     */
    private void loadTabData(String city) {
        clearData();
        // With an empty filter label the filter button is hidden; otherwise the label layout is
        // hidden.
        if (TextUtils.isEmpty(filterValue.getText())) {
            btnFilter.setVisibility(View.GONE);
        } else {
            filterValueLayout.setVisibility(View.GONE);
        }
        loadEbikeStores(city);
    }

    /**
     * Prepends one zero byte to data before conversion; a conversion exception is printed and null
     * is returned.
     */
    private RK4103Fault parseFault(byte[] data) {
        RK4103Fault fault = null;
        try {
            fault = RkFieldConverter.bytes2entity(new RK4103Fault()
                    , ByteConvert.byteMerger(new byte[]{0}, data));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
        }
        return fault;
    }

    private void locUser() {
        // All setup runs inside the grant callback; if permission is refused, no location client
        // exists.
        new RkPermission.Builder(this).permissions(RkPermission.LOCATION_PERMISSION)
                .noPermissionMsg(getString(R.string.permission_location_refuse_tips1))
                .rationaleMsg(getString(R.string.permission_location_rationale_tips1))
                .obtainPermissionCallback(new ObtainPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        myListener = new MyLocationListenner(EbikeStoresFragment.this);
                        mBaiduMap.setMyLocationEnabled(true);
                        // Normal mode with direction off and the default marker, the accuracy
                        // circle filled with alph_30_dark_blue and a transparent outline.
                        MyLocationConfiguration config = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                                false, null,
                                getResources().getColor(R.color.alph_30_dark_blue),
                                getResources().getColor(R.color.transparent));
                        mBaiduMap.setMyLocationConfigeration(config);

                        mLocClient = new LocationClient(getActivity());
                        mLocClient.registerLocationListener(myListener);
                        LocationClientOption option = new LocationClientOption();
                        option.setOpenGps(true);
                        // bd09ll coordinates match the Baidu map, and a scan span of 500 ms gives
                        // repeated fixes.
                        option.setCoorType("bd09ll");
                        option.setScanSpan(500);
                        mLocClient.setLocOption(option);
                        mLocClient.start();
                    }
                }).obtain();
    }

    /**
     * Static with a weak reference, so the location client does not keep the fragment alive.
     */
    public static class MyLocationListenner implements BDLocationListener {
        private WeakReference<EbikeStoresFragment> ref;

        public MyLocationListenner(EbikeStoresFragment ebikeStoreFragment) {
            if (ebikeStoreFragment != null)
                ref = new WeakReference<>(ebikeStoreFragment);
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (ref == null) {
                return;
            }
            EbikeStoresFragment ebikeStoreFragment = ref.get();
            if (ebikeStoreFragment == null) {
                return;
            }
            //非法定位中心点0，0，则位置不更新
            if (location == null || ebikeStoreFragment.mMapView == null ||
                    location.getLatitude() == 0 || location.getLongitude() == 0) {
                return;
            }
            locSuccess = true;
            userLocation = location;
            // Direction is fixed at 100; the accuracy radius comes from the fix.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向，顺时针0-360
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            ebikeStoreFragment.mBaiduMap.setMyLocationData(locData);
            // Only a fix after a button press recentres the map. It also stores the city with "市"
            // removed; loadEbikeStoresByCity appends it again, but this path does not reload
            // stores.
            if (ebikeStoreFragment.isPressLoction) {
                ebikeStoreFragment.isPressLoction = false;
                LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(mLatLng);
                ebikeStoreFragment.mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                if (!TextUtils.isEmpty(location.getCity())) {
                    String city = location.getCity().replace("市", "");
                    if (ebikeStoreFragment.gps == null) {
                        ebikeStoreFragment.gps = new Gps();
                    }
                    ebikeStoreFragment.gps.setCity(city);
                }
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    private void initMapStatus() {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15);
        mBaiduMap.animateMapStatus(mapStatusUpdate);//设置缩放级别
    }

    private void loadEbikes(String city, String equipSn, String mileage,
                             String serviceTime, Boolean fault, Boolean online) {
        // Clears mGeoPointsList on the io thread when a response list arrives, then emits each
        // Ebike; a null response or list completes empty.
        Observable<Ebike> ebikeObservable =
                RKServices.getUeService()
                        .getEbikes(getContext(), city, equipSn, mileage, serviceTime, fault, online, "1", "999")
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<GetEbikesResp, Observable<Ebike>>() {
                            @Override
                            public Observable<Ebike> call(GetEbikesResp getEbikesResp) {
                                if (getEbikesResp != null && getEbikesResp.getList() != null) {
                                    List<Ebike> ebikeList = getEbikesResp.getList();
                                    if (mGeoPointsList != null) {
                                        mGeoPointsList.clear();
                                    } else {
                                        mGeoPointsList = new ArrayList<>();
                                    }
                                    return Observable.from(ebikeList);
                                }
                                return Observable.empty();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        Subscription ebikeSubscription = ebikeObservable.subscribe(new Subscriber<Ebike>() {
            @Override
            public void onCompleted() {
                // onDataChangeStatusListener is notified on completion only if it has been set.
                if (onDataChangeStatusListener != null) {
                    onDataChangeStatusListener.onDataChangeComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Ebike ebike) {
                // Ebikes with a zero latitude or longitude are not drawn.
                if (ebike != null && ebike.getLat() != 0 && ebike.getLon() != 0)
                    showEbikeMarker(ebike);
            }
        });
        addSub(ebikeSubscription);
    }

    private void loadEbikeUsers(String city) {
        // Same flow as loadEbikes for users of the city: each EbikeUser with non-zero coordinates
        // reaches showEbikeUserMarker, and completion notifies the listener if set.
        Observable<EbikeUser> ebikeUserObservable =
                RKServices.getUserService()
                        .getEbikeUsers(getContext(), city, "1", "999")
                        .subscribeOn(Schedulers.io())
                        .flatMap(new Func1<GetEbikeUsersResp, Observable<EbikeUser>>() {
                            @Override
                            public Observable<EbikeUser> call(GetEbikeUsersResp getEbikeUsersResp) {
                                if (getEbikeUsersResp != null && getEbikeUsersResp.getList() != null) {
                                    return Observable.from(getEbikeUsersResp.getList());
                                }
                                return Observable.empty();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        Subscription ebikeSubscription = ebikeUserObservable.subscribe(new Subscriber<EbikeUser>() {
            @Override
            public void onCompleted() {
                if (onDataChangeStatusListener != null) {
                    onDataChangeStatusListener.onDataChangeComplete();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EbikeUser ebikeUser) {
                if (ebikeUser != null && ebikeUser.getLat() != 0 && ebikeUser.getLon() != 0)
                    showEbikeUserMarker(ebikeUser);
            }
        });
        addSub(ebikeSubscription);
    }

    private void showEbikeUserMarker(EbikeUser ebikeUser) {
    }

    private void showEbikeMarker(Ebike ebike) {
    }

    /**
     * Adds a marker per store as results arrive, without clearing first; a null response or list
     * completes empty.
     */
    private void loadEbikeStores(String city) {
        Observable<EbikeStore> ebikeObservable = RKServices.getUserService().getEbikeStores(getContext(), city, "1", "999")
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<GetEbikeStoresResp, Observable<EbikeStore>>() {
                    @Override
                    public Observable<EbikeStore> call(GetEbikeStoresResp getEbikeStoresResp) {
                        if (getEbikeStoresResp != null && getEbikeStoresResp.getList() != null) {
                            return Observable.from(getEbikeStoresResp.getList());
                        }
                        return Observable.empty();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Subscription ebikeSubscription = ebikeObservable.subscribe(new Subscriber<EbikeStore>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(EbikeStore ebikeStore) {
                if (ebikeStore != null && ebikeStore.getLat() != 0 && ebikeStore.getLon() != 0) {
                    showEbikeStoreMarker(ebikeStore);
                }
            }
        });
        addSub(ebikeSubscription);
    }

    private void loadEbikeStoresByCity(String city, boolean manualLoad) {
        // Cancels the previous city load, so its stores cannot be drawn after this one clears the
        // map.
        if (cityStoresSubscription != null) {
            cityStoresSubscription.unsubscribe();
        }
        // The request city gets "市" appended, while currentCity and the district search use the
        // bare name.
        Observable<EbikeStore> ebikeObservable = RKServices.getUserService().getEbikeStoresByCity(getContext(), city + "市", "1", "999")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    currentCity = city;
                    ebikeStoreList = null;
                    clearOverlay();
                    DistrictSearchOption mDistrictSearchOption = new DistrictSearchOption().cityName(city);
                    mDistrictSearch.searchDistrict(mDistrictSearchOption);
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GetEbikeStoresResp, Observable<EbikeStore>>() {
                    @Override
                    public Observable<EbikeStore> call(GetEbikeStoresResp getEbikeStoresResp) {
                        // Assigned on the io thread; a null list completes the stream empty.
                        ebikeStoreList = getEbikeStoresResp.getList();
                        if (ebikeStoreList == null) {
                            return Observable.empty();
                        }
                        return Observable.from(ebikeStoreList);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        Subscription ebikeSubscription = ebikeObservable.subscribe(new Subscriber<EbikeStore>() {
            @Override
            public void onCompleted() {
                // Warns about an empty city only for a picker choice; automatic loads stay silent.
                if (manualLoad && (ebikeStoreList == null || ebikeStoreList.size() == 0)) {
                    showAlertDialog(getActivity(), "当前城市没有网点");
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows a network error toast.
                ToastUtil.showInfoToast(getActivity(), getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onNext(EbikeStore ebikeStore) {
                if (ebikeStore != null && ebikeStore.getLat() != 0 && ebikeStore.getLon() != 0)
                    showEbikeStoreMarker(ebikeStore);
            }
        });
        // Kept for cancellation by the next call, and also added to BaseFragment's subscriptions.
        cityStoresSubscription = ebikeSubscription;
        addSub(ebikeSubscription);
    }

    public void getScreenBounds() {
    }

    public void moveMapByOneEbikeStore(EbikeStore ebikeStore) {
        // Centres on the store's coordinates at zoom 18.
        LatLng mLatLng = new LatLng(ebikeStore.getLat(), ebikeStore.getLon());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(mLatLng).zoom(18);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Request code for the city picker, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_CITY = 112;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed pick returns the name under "picked_city" and loads it as a manual choice,
        // so the map fits to the city.
        if (requestCode == REQUEST_CODE_PICK_CITY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String cityName = data.getStringExtra("picked_city");
                showCityEbikeStore(cityName, true);
            }
        } else if (requestCode == ApplyForVipActivity.APPLYFOR_VIP_REQUEST_CODE) {
            // Re-evaluates the roles after the VIP screen, whatever its result code.
            initUserRole();
        }
    }

    /**
     * 多种类型的mMapView中的Marker实例
     */
    public class MyClusterItem implements ClusterItem {
        /**
         * Codes run 0 to 8 and 10 to 13. Code 9 and any other value fall through to the default
         * map pin, and codes 5 and 6 share the store icon.
         */
        private static final int CAR_ITEM_B = 0;//在线黑色
        private static final int CAR_ITEM_G = 1;//在线绿
        private static final int CAR_ITEM_B_F = 2;//故障黑
        private static final int CAR_ITEM_G_F = 3;//故障绿
        private static final int CAR_ITEM_USER = 4;//用户
        private static final int CAR_ITEM_STORE_AUTH = 5;//网点认证
        private static final int CAR_ITEM_STORE_UNAUTH = 6;//网点未认证
        private static final int CAR_ITEM_STORE_MT = 7;//网点(mt)
        private static final int CAR_ITEM_STORE_ELM = 8;//网点(elm)
        private static final int CAR_ITEM_B_OFFLINE = 10;//离线黑
        private static final int CAR_ITEM_G_OFFLINE = 11;//离线绿
        private static final int CAR_ITEM_B_F_OFFLINE = 12;//故障离线黑
        private static final int CAR_ITEM_G_F_OFFLINE = 13;//故障离线绿
        private final LatLng mPosition;

        private int itemType;
        private Bundle bundle;


        public MyClusterItem(LatLng latLng, int mItemType, Bundle dataBundle) {
            mPosition = latLng;
            itemType = mItemType;
            bundle = dataBundle;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public Bundle getBundle() {
            return bundle;
        }


        @Override
        public BitmapDescriptor getBitmapDescriptor() {
            // Each call builds a new descriptor from a drawable resource.
            if (itemType == CAR_ITEM_B) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_b);
            } else if (itemType == CAR_ITEM_G) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_g);
            } else if (itemType == CAR_ITEM_B_F) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_fault_b);
            } else if (itemType == CAR_ITEM_G_F) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_fault_g);
            } else if (itemType == CAR_ITEM_USER) {
                return BitmapDescriptorFactory.fromResource(R.drawable.ebike_user);
            } else if (itemType == CAR_ITEM_STORE_AUTH) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_pins_ebikestore);
            } else if (itemType == CAR_ITEM_STORE_UNAUTH) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_pins_ebikestore);
            } else if (itemType == CAR_ITEM_B_OFFLINE) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_b_offline);
            } else if (itemType == CAR_ITEM_G_OFFLINE) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_g_offline);
            } else if (itemType == CAR_ITEM_B_F_OFFLINE) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_fault_b_offline);
            } else if (itemType == CAR_ITEM_G_F_OFFLINE) {
                return BitmapDescriptorFactory.fromResource(R.drawable.car_loc_fault_g_offline);
            } else if (itemType == CAR_ITEM_STORE_MT) {
                return BitmapDescriptorFactory.fromResource(R.drawable.mt);
            } else if (itemType == CAR_ITEM_STORE_ELM) {
                return BitmapDescriptorFactory.fromResource(R.drawable.elm);
            } else {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_pins);
            }
        }

    }
}
