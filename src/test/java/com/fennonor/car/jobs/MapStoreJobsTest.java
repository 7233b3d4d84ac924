package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.activity.UeLocActivity;
import com.zaaach.citypicker.CityPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MapStoreJobsTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Job 25: the garage's map opens UeLocActivity; car position and address from the server, refreshed; own location. */
    @Test
    public void locateVehicle() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.login("13800000001");
        Activity main = AppHarness.launch();
        waitFor(() -> shown(main, R.id.mapLayout) != null);
        shown(main, R.id.mapLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UeLocActivity.class.getName(), intent.getComponent().getClassName());
        UeLocActivity loc = Robolectric.buildActivity(UeLocActivity.class, intent).setup().get();
        TextView address = (TextView) loc.findViewById(R.id.locAddress);
        watched = loc.getWindow().getDecorView();
        BaiduMap map = ((MapView) loc.findViewById(R.id.mMapView)).getMap();
        // the seeded car stands at 22.5431, 114.0579 (GPS); the map shows it in BD-09, a few hundred metres off

        waitFor(() -> address.getText().toString().startsWith("北纬22.54"));
        LatLng car = map.getMapStatus().target;
        assertEquals("北纬" + deg(car.latitude) + " 东经" + deg(car.longitude), address.getText().toString());
        assertEquals(22.5431, car.latitude, 0.02);
        assertEquals(114.0579, car.longitude, 0.02);
        assertEquals(1, markers(map).size());
        assertTrue(AppHarness.visibleTexts(loc.getWindow().getDecorView()).contains("(8)"));  // GPS satellites

        // the car moves; the refresh button asks the server again
        Store.Vehicle bike = vehicle("B180600001");
        bike.lat = 22.6012;
        bike.lon = 114.1234;
        bike.lastReportTime = later(bike.lastReportTime);
        loc.findViewById(R.id.carLocView).performClick();
        waitFor(() -> address.getText().toString().startsWith("北纬22.60"));
        assertEquals(114.1234, map.getMapStatus().target.longitude, 0.02);
        assertEquals(1, markers(map).size());

        // own location: the phone's fix arrives; the button centres the map on it and shows "我的位置"
        deviceAt(22.5300, 114.0500);
        AppHarness.run(200);
        loc.findViewById(R.id.myLocView).performClick();
        assertEquals(22.5300, map.getMapStatus().target.latitude, 0.02);
        assertEquals(114.0500, map.getMapStatus().target.longitude, 0.02);
        assertTrue(AppHarness.visibleTexts(loc.findViewById(R.id.mMapView)).contains("我的位置"));
    }

    /** Job 25, a car without a fix (latitude 0): the map keeps no marker and no address. */
    @Test
    public void locateVehicleWithoutFix() {
        app.login("13800000001");
        Store.Vehicle bike = vehicle("B180600001");
        bike.lat = 0;
        bike.lon = 0;
        Activity main = AppHarness.launch();
        waitFor(() -> shown(main, R.id.mapLayout) != null);
        shown(main, R.id.mapLayout).performClick();
        UeLocActivity loc = Robolectric.buildActivity(UeLocActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView time = (TextView) loc.findViewById(R.id.locTime);
        waitFor(() -> time.getText().toString().equals(bike.lastReportTime));
        AppHarness.run(300);
        assertEquals("", ((TextView) loc.findViewById(R.id.locAddress)).getText().toString());
        assertEquals(0, markers(((MapView) loc.findViewById(R.id.mMapView)).getMap()).size());
    }

    /** Job 26: stores tab, city picked with the city picker, markers of its stores, a store's detail with call and navigate, the filter. */
    @Test
    public void storesOnMap() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        deviceAt(22.5300, 114.0500);
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        watched = main.getWindow().getDecorView();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHarness.run(300);
        MapView mapView = (MapView) shown(main, R.id.mMapView);
        BaiduMap map = mapView.getMap();
        pickCity(main, "深圳");
        waitFor(() -> markers(map).size() == 2);
        assertTrue(AppHarness.visibleTexts(shown(main, R.id.toolbar)).contains("深圳"));

        // the service point of type 4 (南山服务点, 22.5330, 113.9300): its marker opens the detail
        Marker nanshan = markers(map).get(0).getPosition().longitude < 114 ? markers(map).get(0) : markers(map).get(1);
        tap(mapView, nanshan);
        AppHarness.run(300);
        View detail = shown(main, R.id.sliding_layout);
        List<String> texts = AppHarness.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("南山服务点", "电池经销商", "08:30~20:00", "南山区科技园路2号", "075500000002")));

        detail.findViewById(R.id.phoneLayout).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075500000002", call.getDataString());

        // navigate: without the map app a dialog offers it; with it, a riding route from the phone to the store
        detail.findViewById(R.id.addressLayout).performClick();
        assertTrue(dialogTexts().toString(), dialogTexts().contains("您没有安装百度地图客户端，需要先安装百度地图客户端后才能使用导航功能。是否前往下载安装百度地图客户端？"));
        ShadowDialog.getLatestDialog().dismiss();
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        shadowOf(main.getPackageManager()).installPackage(mapApp);
        detail.findViewById(R.id.addressLayout).performClick();
        Uri route = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("baidumap", route.getScheme());
        String[] origin = Uri.parse(route.toString().replace("baidumap://", "http://")).getQueryParameter("origin").split(",");
        assertEquals(22.5300, Double.parseDouble(origin[0]), 0.02);
        assertEquals(114.0500, Double.parseDouble(origin[1]), 0.02);
        assertTrue(route.toString().endsWith("&destination=22.533,113.93"));

        // the filter: a serial typed in the filter panel stands in the bar, the close button clears it
        main.onBackPressed();
        AppHarness.run(300);
        shown(main, R.id.btnFilter).performClick();
        AppHarness.run(300);
        ((EditText) shown(main, R.id.et_uesn)).setText("B180600001");
        shown(main, R.id.nav_affirm).performClick();
        AppHarness.run(300);
        assertEquals("B180600001", ((TextView) shown(main, R.id.filterValue)).getText().toString());
        assertEquals(10f, map.getMapStatus().zoom, 0.01);
        shown(main, R.id.btn_close).performClick();
        assertNull(shown(main, R.id.filterValue));
        assertNotNull(shown(main, R.id.btnFilter));
    }

    /** Job 26, a city with no store: the markers go and a dialog says so. */
    @Test
    public void storesOfCityWithoutStore() {
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        watched = main.getWindow().getDecorView();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHarness.run(300);
        BaiduMap map = ((MapView) shown(main, R.id.mMapView)).getMap();
        pickCity(main, "广州");
        waitFor(() -> markers(map).size() == 1);
        pickCity(main, "北京");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains("当前城市没有网点"));
        assertEquals(0, markers(map).size());
    }

    private static void pickCity(MainActivity main, String city) {
        shown(main, R.id.showCityListLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, intent).setup().get();
        ListView list = (ListView) picker.getWindow().getDecorView().findViewById(android.R.id.list) != null
                ? (ListView) picker.findViewById(android.R.id.list) : (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            if (city.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static List<String> dialogTexts() {
        return AppHarness.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private Store.Vehicle vehicle(String sn) {
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals(sn)) {
                return v;
            }
        }
        throw new AssertionError(sn);
    }

    private static String later(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(format.parse(time).getTime() + 60000));
    }

    private static String deg(double value) {
        return String.format(Locale.US, "%.5f°", value);
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void deviceAt(double lat, double lon) {
        LocationManager manager = (LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The markers the map stand-in holds. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(BaiduMap map) {
        try {
            Field field = BaiduMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            List<Marker> markers = new ArrayList<>();
            for (Object overlay : (List<Object>) field.get(map)) {
                if (overlay instanceof Marker) {
                    markers.add((Marker) overlay);
                }
            }
            return markers;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the map where the marker stands, as a finger would. */
    private static void tap(MapView view, Marker marker) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
        View surface = view.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
    }

    private static View shown(Activity activity, int id) {
        return find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View watched;

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out" + (watched == null ? "" : " on " + AppHarness.visibleTexts(watched)));
            }
            AppHarness.run(100);
        }
    }
}
