/*
 * Robolectric tests that drive the app's car-location, store-map, dealer-application, store-edit,
 * mall and profile screens from end to end against the server that AppHarness holds for each test.
 * Each test logs a user in, launches MainActivity and follows every intent the app tries to start:
 * it builds the target activity from that intent with Robolectric, acts on it, and hands its
 * result back with receiveResult. Checks read visible views, map markers, queued toasts, dialogs
 * and the server's store. Asynchronous results are awaited with waitFor. On a timeout, waitFor
 * reports the visible texts of the static `watched` view, which each test points at the screen it
 * is waiting on.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.EbikeStore;
import com.dalbetia.rkserverapi.server.Store;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fennonor.car.AppHarness;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.fennonor.car.R;
import com.fennonor.car.activity.AddressListActivity;
import com.fennonor.car.activity.AddressSelectedActivity;
import com.fennonor.car.activity.ApplyForVipActivity;
import com.fennonor.car.activity.EbikeStoreDetailActivity;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.activity.UserDetailActivity;
import com.fennonor.car.activity.UserLoginActivity;
import com.fennonor.car.activity.WebContentActivity;
import com.fennonor.car.activity.fragment.MallFragment;
import com.fennonor.car.activity.UeLocActivity;
import com.soundcloud.android.crop.CropImageActivity;
import com.zaaach.citypicker.CityPickerActivity;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Each test runs in Robolectric's simulated Android environment, with a fresh AppHarness started
 * in setUp and stopped in tearDown.
 */
@RunWith(RobolectricTestRunner.class)
public class MapStoreJobsTest {
    /**
     * The harness gives login, access to the server's store through app.server, and the per-test
     * lifecycle.
     */
    private AppHarness app;

    @Before
    public void setUp() {
        // Started before every test, so each test begins from the state the harness sets up rather
        // than from an earlier test's changes.
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        // Stopped after every test, pairing with the start in setUp.
        app.stop();
    }

    /** The garage's map opens UeLocActivity; car position and address from the server, refreshed; own location. */
    @Test
    public void locateVehicle() throws Exception {
        // Granted to the application shadow before anything launches, so the app's permission
        // checks already see location allowed.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.login("13800000001");
        Activity main = AppHarness.launch();
        // The map row may not be visible at first; shown returns null until the view and all its
        // ancestors are VISIBLE, so the test polls for it.
        waitFor(() -> shown(main, R.id.mapLayout) != null);
        shown(main, R.id.mapLayout).performClick();
        // Robolectric records the intent rather than starting the activity, so the test builds
        // UeLocActivity from the recorded intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UeLocActivity.class.getName(), intent.getComponent().getClassName());
        UeLocActivity loc = Robolectric.buildActivity(UeLocActivity.class, intent).setup().get();
        TextView address = (TextView) loc.findViewById(R.id.locAddress);
        // Set before the waits below, so a timeout lists what the location screen shows.
        watched = loc.getWindow().getDecorView();
        BaiduMap map = ((MapView) loc.findViewById(R.id.mMapView)).getMap();
        // the seeded car stands at 22.5431, 114.0579 (GPS); the map shows it in BD-09, a few hundred metres off

        waitFor(() -> address.getText().toString().startsWith("北纬22.54"));
        // The address text is derived from the map's target, so the test reads the target back and
        // formats it with deg. The 0.02 tolerance on the next lines absorbs the coordinate shift
        // mentioned above.
        LatLng car = map.getMapStatus().target;
        // For a target latitude of 22.546123, deg gives "22.54612°", so the line reads 北纬22.54612°
        // followed by the longitude in the same form.
        assertEquals("北纬" + deg(car.latitude) + " 东经" + deg(car.longitude), address.getText().toString());
        assertEquals(22.5431, car.latitude, 0.02);
        assertEquals(114.0579, car.longitude, 0.02);
        assertEquals(1, markers(map).size());
        assertTrue(AppHarness.visibleTexts(loc.getWindow().getDecorView()).contains("(8)"));  // GPS satellites

        // the car moves; the refresh button asks the server again
        Store.Vehicle bike = vehicle("B180600001");
        bike.lat = 22.6012;
        bike.lon = 114.1234;
        // later adds one minute, so a report time of 10:00:00 becomes 10:01:00 and differs from
        // the one already shown.
        bike.lastReportTime = later(bike.lastReportTime);
        // The refresh button triggers a new server request; the waitFor then watches the address
        // move to 22.60.
        loc.findViewById(R.id.carLocView).performClick();
        waitFor(() -> address.getText().toString().startsWith("北纬22.60"));
        assertEquals(114.1234, map.getMapStatus().target.longitude, 0.02);
        // Still one marker after the refresh, so the new position replaces the old marker instead
        // of adding a second.
        assertEquals(1, markers(map).size());

        // own location: the phone's fix arrives; the button centres the map on it and shows "我的位置"
        deviceAt(22.5300, 114.0500);
        AppHarness.run(200);
        // Pressed only after the fix arrives, so the map centres on 22.53, 114.05 rather than on
        // the car.
        loc.findViewById(R.id.myLocView).performClick();
        assertEquals(22.5300, map.getMapStatus().target.latitude, 0.02);
        assertEquals(114.0500, map.getMapStatus().target.longitude, 0.02);
        // The label is searched only inside the map view, so text elsewhere on the screen cannot
        // satisfy the check.
        assertTrue(AppHarness.visibleTexts(loc.findViewById(R.id.mMapView)).contains("我的位置"));
    }

    /** The car's location, for a car without a fix (latitude 0): the map keeps no marker and no address. */
    @Test
    public void locateVehicleWithoutFix() {
        // Latitude and longitude are zeroed before launch, so even the first request returns a car
        // with no fix.
        app.login("13800000001");
        Store.Vehicle bike = vehicle("B180600001");
        bike.lat = 0;
        bike.lon = 0;
        Activity main = AppHarness.launch();
        waitFor(() -> shown(main, R.id.mapLayout) != null);
        shown(main, R.id.mapLayout).performClick();
        UeLocActivity loc = Robolectric.buildActivity(UeLocActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView time = (TextView) loc.findViewById(R.id.locTime);
        // The report time shows that the response arrived even though no address follows it. The
        // extra 300 that follows gives any late update a chance before the emptiness checks.
        waitFor(() -> time.getText().toString().equals(bike.lastReportTime));
        AppHarness.run(300);
        assertEquals("", ((TextView) loc.findViewById(R.id.locAddress)).getText().toString());
        // No marker is drawn for a car without a fix.
        assertEquals(0, markers(((MapView) loc.findViewById(R.id.mMapView)).getMap()).size());
    }

    /** Stores tab, the located city's stores in view, a store's detail with call and navigate, the filter, another city picked. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the screenshot shows the drawn markers
    public void storesOnMap() throws Exception {
        // CALL_PHONE is granted as well, because the store detail's phone row starts an
        // ACTION_CALL further down.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // The fix is set before login and launch, so the stores tab finds the phone in Shenzhen
        // the first time it is shown.
        deviceAt(22.5300, 114.0500);
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        // Points timeout messages at the main window while the stores tab loads.
        watched = main.getWindow().getDecorView();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHarness.run(300);
        // The visible map view on the stores tab, found after the tab switch has had 300 to
        // settle.
        MapView mapView = (MapView) shown(main, R.id.mMapView);
        BaiduMap map = mapView.getMap();
        // the phone is in Shenzhen: its stores, without pressing the location button
        waitFor(() -> markers(map).size() == 2);
        assertTrue(AppHarness.visibleTexts(shown(main, R.id.toolbar)).contains("深圳"));
        // inView projects each marker to screen coordinates; both must fall within the view's
        // bounds.
        assertTrue(inView(mapView, markers(map).get(0)) && inView(mapView, markers(map).get(1)));
        // The screenshot needs NATIVE graphics, which the annotation on this test sets, so the
        // drawn markers appear.
        AppHarness.screenshot(main, "stores-shenzhen");

        // the service point of type 4 (南山服务点, 22.5330, 113.9300): its marker opens the detail
        Marker nanshan = markers(map).get(0).getPosition().longitude < 114 ? markers(map).get(0) : markers(map).get(1);
        // tap draws the map first and then sends a down and up touch at the marker's projected
        // point.
        tap(mapView, nanshan);
        AppHarness.run(300);
        View detail = shown(main, R.id.sliding_layout);
        List<String> texts = AppHarness.visibleTexts(detail);
        // The list of visible texts is the failure message, so a miss shows what the panel
        // actually held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("南山服务点", "电池经销商", "08:30~20:00", "南山区科技园路2号", "075500000002")));

        // The phone row must start a call intent whose data is the store's number with the tel:
        // scheme.
        detail.findViewById(R.id.phoneLayout).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:075500000002", call.getDataString());

        // navigate: without the map app a dialog offers it; with it, a riding route from the phone to the store
        detail.findViewById(R.id.addressLayout).performClick();
        // With no package named com.baidu.BaiduMap installed, pressing the address row shows a
        // dialog offering the download instead of starting a route.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("您没有安装百度地图客户端，需要先安装百度地图客户端后才能使用导航功能。是否前往下载安装百度地图客户端？"));
        // Dismissed so the later dialog checks do not see it.
        ShadowDialog.getLatestDialog().dismiss();
        // Registering a PackageInfo with that package name in the shadow package manager makes the
        // app's installed-check pass on the second press.
        PackageInfo mapApp = new PackageInfo();
        mapApp.packageName = "com.baidu.BaiduMap";
        shadowOf(main.getPackageManager()).installPackage(mapApp);
        detail.findViewById(R.id.addressLayout).performClick();
        // This time an activity is started, and its data URI carries the route.
        Uri route = shadowOf(main).getNextStartedActivity().getData();
        assertEquals("baidumap", route.getScheme());
        // The URI is reparsed with an http scheme and its origin parameter read. The value is
        // "lat,lon", so the split gives latitude first and longitude second, and both are compared
        // with the phone's fix.
        String[] origin = Uri.parse(route.toString().replace("baidumap://", "http://")).getQueryParameter("origin").split(",");
        assertEquals(22.5300, Double.parseDouble(origin[0]), 0.02);
        assertEquals(114.0500, Double.parseDouble(origin[1]), 0.02);
        // The destination holds the store's coordinates as Java prints doubles: 22.5330 prints as
        // 22.533 and 113.9300 as 113.93.
        assertTrue(route.toString().endsWith("&destination=22.533,113.93"));

        // the filter: a serial typed in the filter panel stands in the bar, the close button clears it
        main.onBackPressed();
        AppHarness.run(300);
        shown(main, R.id.btnFilter).performClick();
        AppHarness.run(300);
        ((EditText) shown(main, R.id.et_uesn)).setText("B180600001");
        // Confirming the filter panel applies the serial typed into et_uesn.
        shown(main, R.id.nav_affirm).performClick();
        AppHarness.run(300);
        assertEquals("B180600001", ((TextView) shown(main, R.id.filterValue)).getText().toString());
        // After the filter applies, the map's zoom must be 10 (within 0.01).
        assertEquals(10f, map.getMapStatus().zoom, 0.01);
        // The close button clears the filter: filterValue is no longer visible and btnFilter is
        // visible again.
        shown(main, R.id.btn_close).performClick();
        assertNull(shown(main, R.id.filterValue));
        assertNotNull(shown(main, R.id.btnFilter));

        // back on the tab later: the current city and its stores come back
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Leaving for tab 0 and returning makes the stores tab show again, with its city and
        // stores reloaded.
        tabs.setCurrentTab(0);
        AppHarness.run(200);
        tabs.setCurrentTab(1);
        AppHarness.run(300);
        // The map is looked up again rather than reusing the earlier one, and its markers are
        // polled until both Shenzhen stores are back.
        BaiduMap again = ((MapView) shown(main, R.id.mMapView)).getMap();
        waitFor(() -> markers(again).size() == 2);
        assertTrue(AppHarness.visibleTexts(shown(main, R.id.toolbar)).contains("深圳"));

        // the picker lists the located city first; Guangzhou picked: the map moves to its store
        MapView guangzhouView = (MapView) shown(main, R.id.mMapView);
        // pickCity returns the cities in list order; the first one must be the city the phone is
        // located in.
        assertEquals("深圳", pickCity(main, "广州").get(0));
        // The same map object `again` is checked, now for Guangzhou's single store.
        waitFor(() -> markers(again).size() == 1);
        assertTrue(AppHarness.visibleTexts(shown(main, R.id.toolbar)).contains("广州"));
        assertTrue(inView(guangzhouView, markers(again).get(0)));
        AppHarness.screenshot(main, "stores-guangzhou");
    }

    /** Stores of a city with no store: the markers go and a dialog says so. */
    @Test
    public void storesOfCityWithoutStore() {
        // No fix and no permissions are given, so the city comes only from the picks below.
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        watched = main.getWindow().getDecorView();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHarness.run(300);
        BaiduMap map = ((MapView) shown(main, R.id.mMapView)).getMap();
        // Guangzhou is picked first, so the map holds one marker and the later drop to zero can be
        // observed.
        pickCity(main, "广州");
        waitFor(() -> markers(map).size() == 1);
        pickCity(main, "北京");
        // The dialog appears asynchronously, so the test polls until the latest dialog exists and
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialogTexts().contains("当前城市没有网点"));
        // Picking a city with no store also removes the marker left over from Guangzhou.
        assertEquals(0, markers(map).size());
    }

    /** Picks the city in the city picker; gives the cities it listed. */
    private static List<String> pickCity(MainActivity main, String city) {
        // The city row starts CityPickerActivity; the recorded intent is used both to build the
        // picker and to route its result back.
        shown(main, R.id.showCityListLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        CityPickerActivity picker = Robolectric.buildActivity(CityPickerActivity.class, intent).setup().get();
        // Uses the picker's android.R.id.list when the decor view holds one; otherwise it takes
        // the first child of the content view as the list.
        ListView list = (ListView) picker.getWindow().getDecorView().findViewById(android.R.id.list) != null
                ? (ListView) picker.findViewById(android.R.id.list) : (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        List<String> cities = new ArrayList<>();
        // Walks every item so the whole list is returned. The matching item is clicked, but the
        // loop does not stop there. If no item matches, nothing is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            cities.add((String) list.getItemAtPosition(i));
            if (city.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are handed to MainActivity by hand.
        shadowOf(main).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return cities;
    }

    /**
     * Needs a dialog to have been shown; it returns the visible texts of the latest one.
     */
    private static List<String> dialogTexts() {
        return AppHarness.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /** Apply to become a dealer from the stores tab; missing name and missing picture first; the server then lists the store. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the picked photo is a real picture the crop screen decodes and writes
    public void becomeDealer() throws Exception {
        // Camera and storage are granted for the photo picker and crop screens used below.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The fix at 22.65, 114.03 is where the address screen later centres, so its name starts
        // with 北纬22.65.
        deviceAt(22.6500, 114.0300);
        app.login("13800000003");
        MainActivity main = (MainActivity) AppHarness.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppHarness.run(300);
        // The apply bar is visible for this user before applying; the test checks at the end that
        // it has gone.
        shown(main, R.id.applyForVipLayout).performClick();
        Intent applyIntent = shadowOf(main).getNextStartedActivity();
        ActivityController<ApplyForVipActivity> applyController = Robolectric.buildActivity(ApplyForVipActivity.class, applyIntent).setup();
        ApplyForVipActivity apply = applyController.get();
        View form = apply.getWindow().getDecorView();

        // Submitting an empty form gives the store-name toast first, so the name is checked before
        // the picture.
        AppHarness.viewWithText(form, "提交申请").performClick();
        assertTrue(hasToast("请输入商家名称"));
        ((EditText) apply.findViewById(R.id.ebikeStoreName)).setText("龙华车行");
        AppHarness.viewWithText(form, "提交申请").performClick();
        // With only the name filled in, the next missing item reported is the picture.
        assertTrue(hasToast("请选择头像"));

        // the licence picture: picked in the photo picker, then cropped
        File photo = new File(apply.getCacheDir(), "licence.png");
        // A 200x150 PNG is written to the cache, so the crop screen has a real image to decode.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The licence picture row opens PhotoPickerActivity, which the test drives directly.
        apply.findViewById(R.id.licensePic).performClick();
        Intent pickIntent = shadowOf(apply).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pickIntent).setup().get();
        ((EditText) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).setText(photo.getPath());
        AppHarness.viewWithText(picker.getWindow().getDecorView(), "完成").performClick();
        shadowOf(apply).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Handing back the picker's result makes the form start the crop screen, whose intent is
        // recorded next.
        Intent cropIntent = shadowOf(apply).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        watched = crop.getWindow().getDecorView();
        AppHarness.run(300);
        crop.findViewById(R.id.btn_done).performClick();
        // The crop screen finishes only after handling done; the test waits for that before
        // reading its result.
        waitFor(crop::isFinishing);
        shadowOf(apply).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // type, brand, phone, opening hours from the pickers
        apply.findViewById(R.id.ebikeStoreType).performClick();
        List<NumberPicker> types = new ArrayList<>();
        collectWheels(ShadowDialog.getLatestDialog().getWindow().getDecorView(), types);
        types.get(0).setValue(1);
        AppHarness.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ((EditText) apply.findViewById(R.id.ebikeStoreBrand)).setText("E-BIKE, PACK");
        ((EditText) apply.findViewById(R.id.ebikeStorePhoneNum)).setText("075588880000");
        // With name, picture, type, brand and phone filled in, the next check the form reports is
        // the missing start time.
        AppHarness.viewWithText(form, "提交申请").performClick();
        assertTrue(hasToast("请选择开始时间"));
        pickTime(apply, R.id.startTime, 9, 0);
        pickTime(apply, R.id.endTime, 20, 30);
        // The labels pad hours and minutes to two digits: 9 and 0 give 09时00分, and 20 and 30 give
        // 20时30分.
        assertTrue(AppHarness.visibleTexts(form).containsAll(Arrays.asList("电池经销商", "开始时间：09时00分", "结束时间：20时30分")));

        // the address: the map centred on the phone, then a place from the address list
        apply.findViewById(R.id.mapAddressText).performClick();
        // The address row starts AddressSelectedActivity, centred on the phone's fix.
        Intent addressIntent = shadowOf(apply).getNextStartedActivity();
        AddressSelectedActivity select = Robolectric.buildActivity(AddressSelectedActivity.class, addressIntent).setup().get();
        TextView name = (TextView) select.findViewById(R.id.name);
        watched = select.getWindow().getDecorView();
        // The centre is named by its coordinates, so the wait ends once the name starts with the
        // fix's latitude.
        waitFor(() -> name.getText().toString().startsWith("北纬22.65"));
        AppHarness.viewWithText(select.getWindow().getDecorView(), "地址列表").performClick();
        Intent listIntent = shadowOf(select).getNextStartedActivity();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, listIntent).setup().get();
        AppHarness.run(200);
        // Takes the first RecyclerView in the list screen and clicks its first row to choose that
        // place.
        RecyclerView places = (RecyclerView) find(list.getWindow().getDecorView(), RecyclerView.class);
        places.getChildAt(0).performClick();
        // Results flow back in order: first from the list to the address screen, then from the
        // address screen to the form.
        shadowOf(select).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(apply).receiveResult(addressIntent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        AppHarness.viewWithText(form, "提交申请").performClick();
        // The form is watched while the submission's success dialog is awaited.
        watched = form;
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("您的商家信息已提交成功！"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(apply.isFinishing());
        // MainActivity receives the form's result code with no data intent, and must then hide the
        // apply bar.
        shadowOf(main).receiveResult(applyIntent, shadowOf(apply).getResultCode(), null);
        assertNull(shown(main, R.id.applyForVipLayout));   // a dealer now: the bar is gone

        // the server lists the new store, as the app's store search finds it
        List<EbikeStore> found = RKServices.getUserService().getEbikeStores(main, "龙华车行", "1", "999").toBlocking().first().getList();
        assertEquals(1, found.size());
        EbikeStore store = found.get(0);
        // Type 4 is what the first wheel's value 1 became on the server.
        assertEquals(4, store.getType());
        assertEquals("E-BIKE, PACK", store.getBrands());
        assertEquals("075588880000", store.getContact());
        assertEquals("09:00", store.getOpenStartTime());
        assertEquals("20:30", store.getOpenEndTime());
        // The place chosen in the list lies at 22.6529, 114.0416, not at the phone's fix of 22.65,
        // 114.03.
        assertEquals(22.6529, store.getLat(), 0.001);
        assertEquals(114.0416, store.getLon(), 0.001);
        // the place chosen in the list: its line "lat, lon" and its name, joined
        assertEquals(String.format(Locale.US, "%.5f, %.5f", store.getLat(), store.getLon())
                + "北纬" + deg(store.getLat()) + " 东经" + deg(store.getLon()), store.getAddress());
        assertFalse(TextUtils.isEmpty(store.getLogo()));   // the cropped licence picture was uploaded
        // saved with the province, city and county of its place, and on that city's map
        Store.Shop saved = app.server.store().shops().get(3);
        assertEquals(Arrays.asList("广东省", "深圳市", "龙华区"), Arrays.asList(saved.province, saved.city, saved.county));
        MapView mapView = (MapView) shown(main, R.id.mMapView);
        // The city is picked through the toolbar so the map reloads Shenzhen's stores, which now
        // include the new one.
        pickCity(main, "深圳");
        // Three markers: the two Shenzhen stores seen earlier plus the new store.
        waitFor(() -> markers(mapView.getMap()).size() == 3);
        Marker mine = null;
        // Keeps the last marker north of latitude 22.6; the new store at 22.6529 passes this
        // check.
        for (Marker marker : markers(mapView.getMap())) {
            mine = marker.getPosition().latitude > 22.6 ? marker : mine;
        }
        // Checks that the new store's marker lies within the map view.
        assertTrue(inView(mapView, mine));
    }

    /** The dealer edits the store from the profile's details: name, contact, phone; an empty contact first. */
    @Test
    public void editMyStore() {
        // This user is the dealer of store id 1, as the check at the end of this test confirms.
        app.login("13800000004");
        MainActivity main = (MainActivity) AppHarness.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        // The profile header opens UserDetailActivity, and its store row opens the store editor.
        shown(main, R.id.user_info_layout).performClick();
        UserDetailActivity user = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        user.findViewById(R.id.ebikeStoreLayout).performClick();
        EbikeStoreDetailActivity edit = Robolectric.buildActivity(EbikeStoreDetailActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();
        watched = edit.getWindow().getDecorView();
        TextView name = (TextView) edit.findViewById(R.id.ebikeStoreName);
        // The editor loads the store from the server, so the test waits until the name appears.
        waitFor(() -> name.getText().toString().equals("福田旗舰店"));
        assertTrue(AppHarness.visibleTexts(watched).containsAll(Arrays.asList("075500000001", "福田区深南大道1号")));

        // A blank contact is trimmed to nothing and refused with a toast; input does not wait for
        // a success dialog in that case.
        input(edit, R.id.ebikeStoreUserNameLayout, "  ");
        assertTrue(hasToast("联系人不能为空"));

        // Each non-blank edit waits for its own success dialog and dismisses it before the next
        // edit.
        input(edit, R.id.ebikeStoreNameLayout, "福田旗舰店（新）");
        input(edit, R.id.ebikeStoreUserNameLayout, "赵店长");
        input(edit, R.id.ebikeStorePhoneNumLayout, "075512345678");
        assertEquals("福田旗舰店（新）", name.getText().toString());
        assertEquals("赵店长", ((TextView) edit.findViewById(R.id.ebikeStoreUserName)).getText().toString());
        assertEquals("075512345678", ((TextView) edit.findViewById(R.id.ebikeStorePhoneNum)).getText().toString());
        // The server is searched by the new name; the same id of 1 shows the store was edited
        // rather than added.
        EbikeStore store = RKServices.getUserService().getEbikeStores(edit, "福田旗舰店（新）", "1", "999").toBlocking().first().getList().get(0);
        assertEquals(1, store.getId());
        assertEquals("075512345678", store.getContact());
    }

    /** Types into the input dialog the row opens and confirms; waits for the success dialog when the input is not blank. */
    private static void input(Activity activity, int row, String text) {
        // The row opens a MaterialDialog with an input field; it is taken as the latest dialog
        // right after the click.
        activity.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Blank input, such as "  ", gets no success dialog, so waiting for one would time out.
        if (!text.trim().isEmpty()) {
            // The identity check keeps the input dialog itself from satisfying the wait; only a
            // newer, showing dialog with the success text ends it.
            waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()
                    && dialogTexts().contains("商家信息修改成功！"));
            // Dismissed so the next call to input finds its own dialog as the latest one.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Nothing in the app hosts MallFragment (no tab, activity or layout names it), so the test
     * places it where its tab-like toolbar and badge point, over MainActivity, as a tab would; its
     * categories come from the server and a tap opens the category's page for the signed-in user.
     */
    @Test
    public void mallCategories() {
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        // commitNow attaches the fragment at once, so its RecyclerView exists when shown looks it
        // up.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MallFragment()).commitNow();
        watched = main.getWindow().getDecorView();
        RecyclerView list = (RecyclerView) shown(main, R.id.recyclerView);
        // Waits until the server's categories have filled three rows.
        waitFor(() -> list.getChildCount() == 3);
        List<String> texts = AppHarness.visibleTexts(list);
        // Only the first three texts are compared, because visibleTexts may return more than the
        // category names.
        assertEquals(Arrays.asList("整车", "电池", "配件"), texts.subList(0, 3));
        // Row 1 is the second category, 电池, whose page is checked next.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        WebContentActivity web = Robolectric.buildActivity(WebContentActivity.class, intent).setup().get();
        // The loaded URL is the category's page with id=10001, the value the test expects for the
        // signed-in user.
        assertEquals("http://127.0.0.1/mall/batteries?id=10001", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(AppHarness.visibleTexts(web.findViewById(R.id.toolbar)).contains("电池"));
    }

    /** Fees, terms, customer service and insurance from the profile tab, each page under its title. */
    @Test
    public void profilePages() {
        app.login("13800000001");
        MainActivity main = (MainActivity) AppHarness.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        // rows and pages are parallel arrays: row i must open the URL at pages[i][0] under the
        // title at pages[i][1].
        int[] rows = {R.id.chargenote_layout, R.id.clause_layout, R.id.customer_layout, R.id.insurance_layout};
        String[][] pages = {{"http://portal.example/app/jifei.html", "计费说明"}, {"http://portal.example/app/xieyi.html", "用户条款"},
                {"http://portal.example/app/kefu.html", "客服"}, {"http://insurance.example/index.html?id=10001", "保险产品"}};
        for (int i = 0; i < rows.length; i++) {
            shown(main, rows[i]).performClick();
            // Each row starts a WebContentActivity, built from the recorded intent and checked
            // before the next row is clicked.
            WebContentActivity web = Robolectric.buildActivity(WebContentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            assertEquals(pages[i][0], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
            assertTrue(AppHarness.visibleTexts(web.findViewById(R.id.toolbar)).contains(pages[i][1]));
        }
    }

    /** Insurance without signing in: the login screen opens instead of the page. */
    @Test
    public void insuranceNeedsLogin() {
        // No login here, so the insurance row must start the login screen instead of a web page.
        MainActivity main = (MainActivity) AppHarness.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        shown(main, R.id.insurance_layout).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Searches the server store's vehicles by serial number.
     */
    private Store.Vehicle vehicle(String sn) {
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals(sn)) {
                return v;
            }
        }
        // A missing serial fails the test, with the serial as the message.
        throw new AssertionError(sn);
    }

    private static String later(String time) throws Exception {
        // Parsing and formatting use the same pattern and the default locale and time zone, so the
        // round trip keeps the time's form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Adds 60000 ms, so 10:00:00 becomes 10:01:00; a time not in this pattern makes parse
        // throw.
        return format.format(new Date(format.parse(time).getTime() + 60000));
    }

    private static String deg(double value) {
        // Locale.US keeps a dot as the decimal mark, and %.5f gives five places: 22.5431 becomes
        // "22.54310°".
        return String.format(Locale.US, "%.5f°", value);
    }

    private static void grant(String... permissions) {
        // Permissions are granted on the application's shadow, so they apply to every activity the
        // test builds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void deviceAt(double lat, double lon) {
        // Uses the location service from the harness context, the same service the app's screens
        // ask for fixes.
        LocationManager manager = (LocationManager) AppHarness.context().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix gets an accuracy of 20 and the current time, so it is dated to when deviceAt
        // runs.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The markers the map stand-in holds. */
    @SuppressWarnings("unchecked")
    private static List<Marker> markers(BaiduMap map) {
        try {
            // Reads the private overlays list of BaiduMap by reflection, because the test has no
            // public way to list markers.
            Field field = BaiduMap.class.getDeclaredField("overlays");
            field.setAccessible(true);
            List<Marker> markers = new ArrayList<>();
            // Keeps only Marker overlays and returns a new list on each call, so the waitFor
            // lambdas see current markers every time they poll.
            for (Object overlay : (List<Object>) field.get(map)) {
                if (overlay instanceof Marker) {
                    markers.add((Marker) overlay);
                }
            }
            return markers;
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Whether the marker stands inside the map view. */
    private static boolean inView(MapView view, Marker marker) {
        // Projects the marker's position to pixels in the map view.
        Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
        // The bounds are half-open: x must lie in [0, width) and y in [0, height).
        return p.x >= 0 && p.y >= 0 && p.x < view.getWidth() && p.y < view.getHeight();
    }

    /** Taps the map where the marker stands, as a finger would. */
    private static void tap(MapView view, Marker marker) {
        // The map is drawn once into an offscreen bitmap the size of the view before the marker is
        // projected.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
        // Touches go to the map view's first child, the drawing surface, rather than to the
        // MapView itself.
        View surface = view.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later, both 3 pixels above the projected point, make one tap
        // at the same spot.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y - 3, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y - 3, 0));
    }

    private static View shown(Activity activity, int id) {
        // Searches the whole window from the decor view, visibility rules included.
        return find(activity.getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        // A view that is not VISIBLE hides its whole subtree, so a match under a hidden ancestor
        // yields null; the assertNull checks rely on this.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Depth-first in child order; the first match found wins, and later views with the
            // same id are not reached.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }


    /** Whether a SuperToast (the app's ToastUtil) holding this text is queued or shown. */
    private static boolean hasToast(String text) {
        try {
            // Calls ManagerSuperToast's private static getInstance and reads its mQueue field by
            // reflection.
            Method instance = ManagerSuperToast.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            // toArray copies the queue before iteration; the text must match exactly, and a toast
            // already removed from the queue no longer counts.
            for (Object toast : ((Collection<?>) queue.get(instance.invoke(null))).toArray()) {
                if (((SuperToast) toast).getText().toString().equals(text)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            // A missing method or field fails the test as an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /** Opens the time picker behind the label, turns its hour and minute wheels and confirms. */
    private static void pickTime(Activity activity, int label, int hour, int minute) {
        // The label opens a dialog with number wheels; it is taken as the latest dialog.
        activity.findViewById(label).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        // Wheels are found in tree order: the first is taken as the hour and the second as the
        // minute.
        wheels.get(0).setValue(hour);
        wheels.get(1).setValue(minute);
        // tv_finish confirms the dialog, and the form writes the chosen time into its label.
        dialog.findViewById(R.id.tv_finish).performClick();
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        // A NumberPicker is added without searching inside it, so the wheel's own child views are
        // never collected.
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            // Descends into every child in order, so the list keeps the order in which the wheels
            // appear in the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    private static View find(View view, Class<?> type) {
        // Unlike the search by id, this one ignores visibility and returns the first view of the
        // type, depth-first.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shared by all tests through waitFor. Each test sets it before its waits so timeout messages
     * describe the right screen.
     */
    private static View watched;

    private static void waitFor(BooleanSupplier condition) {
        // The 8000 ms deadline is wall-clock time, measured from the first call.
        long end = System.currentTimeMillis() + 8000;
        // The condition is checked before each run, so a condition already true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // On timeout, the message lists the watched view's visible texts, or nothing when
                // no view is watched.
                throw new AssertionError("timed out" + (watched == null ? "" : " on " + AppHarness.visibleTexts(watched)));
            }
            // Between checks the harness runs for 100, giving pending responses and UI updates a
            // chance to arrive.
            AppHarness.run(100);
        }
    }
}
