package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.UeLocActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
