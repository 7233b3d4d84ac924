/*
 * Robolectric tests drive the app through AppHarness for one battery pack, checking the screens
 * against three sources: the views, the local status from RealmManager, and the Vehicle record in
 * the server store reached through app.server. The first test installs a BikeController at the
 * vehicle's MAC, so the app connects over Bluetooth, and walks the dashboard, manager, status and
 * equipment screens. The second blocks every GATT connection, so the app falls back to the server
 * and then to the offline state. The helpers read the app field, so each test sets it first, and
 * tearDown stops it afterwards. waitFor pumps the looper so asynchronous replies can land.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.BatteryEquipmentActivity;
import com.fennonor.car.activity.BatteryManagerActivity;
import com.fennonor.car.activity.BatteryStatusActivity;
import com.fennonor.car.activity.CommUnitActivity;
import com.fennonor.car.activity.fragment.BatteryContentFragment;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.po.LatestCarStatus;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.device.BikeController;

/** The battery pack's dashboard and its manager screens, for user 13800000002. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the Bluetooth test first: the app's Bluetooth client outlives a test
public class BatteryJobsTest {
    /**
     * USER is used only at login; SN picks both the server Vehicle and the local status row.
     */
    private static final String USER = "13800000002";
    private static final String SN = "P180600001";

    /**
     * Null until a test calls AppHarness.start, which is why tearDown checks it before stopping.
     */
    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) {
            app.stop();
        }
    }

    @Test
    public void dashboardAndManagerOverBluetooth() {
        app = AppHarness.start();
        // The MAC and auth code come from the server's record, so the app finds and authenticates
        // this controller. Faults, power data and voltage are set before the dashboard opens, so
        // the first report already carries them.
        BikeController pack = BikeController.install(vehicle().mac, vehicle().authCode);
        pack.faults().setEcuCommunication(1);
        pack.faults().setShortCircuit(1);
        pack.powerData().setTotalPConsumption(7777);
        pack.setVoltage(5230);
        Activity main = dashboard();
        // The poll below waits for four things together: the view text, the local status, the
        // server fault string and the server voltage. Here 5230 set on the pack must arrive as
        // 52.3.
        TextView capacity = main.findViewById(R.id.voltage);
        // the pack's report has reached the server too: its fault frame (less the status byte) and voltage
        waitFor(() -> "80".equals(capacity.getText().toString())
                && status() != null && status().getFault() == 1
                && "00000000000000020001".equals(vehicle().fault) && vehicle().voltage == 52.3);

        // The full text list is the failure message, so a miss shows what the window held.
        List<String> texts = AppHarness.visibleTexts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(SN) && texts.contains("蓝牙操控模式"));
        assertEquals(80, status().getRemainCapacity());
        assertEquals(52.3f, status().getVoltage(), 0.001f);
        // Compares the resource id the fault ImageView's drawable was created from, not the
        // drawable object.
        assertEquals(R.drawable.status_fault_selected,
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.faultImage)).getDrawable()).getCreatedFromResId());
        // the gateway was read on connect (and switched on, had it been off)
        waitFor(() -> gatewayOn(pack));

        // Snapshot of the key count, so the wait below proves that the click sent exactly one
        // command.
        int keys = pack.getKeyCommands();
        main.findViewById(R.id.moreOperateBtn).performClick();
        waitFor(() -> pack.getKeyCommands() == keys + 1);

        // the battery manager, from the dashboard
        main.findViewById(R.id.ueStatusLayout).performClick();
        // start consumes the intent that the row click queued and builds the activity from it.
        BatteryManagerActivity manager = start(main, BatteryManagerActivity.class);
        TextView comm = (TextView) manager.findViewById(R.id.communicationTxt);
        waitFor(() -> "有故障".equals(comm.getText().toString()));
        assertEquals("无故障", ((TextView) manager.findViewById(R.id.ecuStatusTxt)).getText().toString());
        assertEquals("有故障", ((TextView) manager.findViewById(R.id.batteryTxt)).getText().toString());
        // a pull to refresh reads both sources again; when both have answered, the spinner stops
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) manager.findViewById(R.id.ptr_layout);
        refresh.setRefreshing(true);
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, in place of a swipe gesture; the spinner was set first so that its stopping
        // can be observed.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        waitFor(() -> !refresh.isRefreshing());

        // the controller unit has no fault: its screen does not open
        while (shadowOf(manager).getNextStartedActivity() != null) {
            // the screens started so far (e.g. a permission request) are not asserted here
        }
        ((View) manager.findViewById(R.id.ecuStatusTxt).getParent()).performClick();
        // The loop above drained every queued intent, so null here means the controller-unit click
        // started nothing.
        assertEquals(null, shadowOf(manager).getNextStartedActivity());
        ((View) comm.getParent()).performClick();
        // The communication unit shows a fault, so its click opens CommUnitActivity and passes the
        // fault as a serializable extra.
        Intent unit = shadowOf(manager).getNextStartedActivity();
        assertEquals(CommUnitActivity.class.getName(), unit.getComponent().getClassName());
        assertNotNull(unit.getSerializableExtra(BatteryManagerActivity.FAULT));

        // The view argument is not needed, so null is passed. The dialog text is polled until it
        // shows the 7777 set on the pack at the start.
        manager.showBcuPd(null);
        waitFor(() -> dialogText().contains("totalPConsumption=7777"));
        assertTrue(dialogText(), dialogText().contains("cell1Temperature=26"));

        manager.showBatteryStatus(null);
        BatteryStatusActivity battery = start(manager, BatteryStatusActivity.class);
        TextView current = (TextView) battery.findViewById(R.id.batteryCurrent);
        // The unit suffix is only a sign that a value has arrived; the next line checks the number
        // against the server with the same two-decimal format.
        waitFor(() -> current.getText().toString().endsWith(" A"));
        // the server's real-time record, as the pack's Bluetooth reports have updated it
        assertEquals(String.format("%.2f A", vehicle().current), current.getText().toString());
        // Formatted with one decimal and a literal percent sign; a capacity of 80, for example,
        // reads "80.0 %".
        assertEquals(String.format("%.1f %%", (double) vehicle().remainCapacity), ((TextView) battery.findViewById(R.id.batterySoc)).getText().toString());
        assertEquals("52.3 V", ((TextView) battery.findViewById(R.id.batteryVoltage)).getText().toString());

        manager.showCarEquipment(null);
        BatteryEquipmentActivity equipment = start(manager, BatteryEquipmentActivity.class);
        assertEquals(SN, ((TextView) equipment.findViewById(R.id.ccuSn)).getText().toString());

        // the gateway switch: closing asks first; confirmed, the controller's service goes off
        SwitchButton gateway = (SwitchButton) manager.findViewById(R.id.openServiceSb);
        // Turned on without firing the listener, so that the setChecked(false) that follows is
        // seen as a close and brings up the confirmation dialog.
        gateway.setCheckedNoEvent(true);
        gateway.setChecked(false);
        clickPositive();
        waitFor(() -> !gatewayOn(pack) && vehicle().serviceStatus == 1);   // closed, as the app reports it
        gateway.setChecked(true);
        // Reopening the gateway finishes the manager; openSuccess is a static flag the activity
        // leaves set.
        waitFor(() -> manager.isFinishing() && gatewayOn(pack));
        assertTrue(BatteryManagerActivity.openSuccess);
    }

    @Test
    public void outOfRangeThePackIsFoundThroughTheServerOrReportedOffline() {
        app = AppHarness.start();
        // No BikeController is installed here, and the interceptor does nothing, so every
        // connection attempt goes unanswered.
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(vehicle().mac));
        device.setGattConnectionInterceptor(gatt -> { });   // no controller answers
        Activity main = dashboard();
        TextView mode = main.findViewById(R.id.connectModel);
        waitFor(() -> "网络操控模式".equals(mode.getText().toString()));
        // With no Bluetooth, the mileage shown comes from the server's record.
        assertEquals("38", ((TextView) main.findViewById(R.id.totalMilesText)).getText().toString());

        main.findViewById(R.id.moreOperateBtn).performClick();
        // In network mode the same button asks the server to search, which counts once.
        waitFor(() -> vehicle().searchCount == 1);

        vehicle().onlineStatus = 1;   // offline, as the app reads it
        vehicle().lastReportTime = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() + 1000));
        // the garage tab shown again asks the server anew
        android.widget.TabHost tabs = (android.widget.TabHost) main.findViewById(android.R.id.tabhost);
        // Leaving and returning to the garage tab, with the looper run in between, makes the app
        // query the server again.
        tabs.setCurrentTab(2);
        AppHarness.run(200);
        tabs.setCurrentTab(0);
        // The view is looked up again on each poll and null-checked, since it can be absent right
        // after the tab switch.
        waitFor(() -> main.findViewById(R.id.connectModel) != null
                && "车辆已离线".equals(((TextView) main.findViewById(R.id.connectModel)).getText().toString()));
        main.findViewById(R.id.moreOperateBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.visibleTexts(dialog.getWindow().getDecorView()).contains("请靠近车辆将会自动连接蓝牙"));
        // Still 1: when offline, the button only shows the dialog and sends no search.
        assertEquals(1, vehicle().searchCount);
        clickPositive();

        // the manager's gateway switch needs Bluetooth: refused with a note and set back
        main.findViewById(R.id.ueStatusLayout).performClick();
        BatteryManagerActivity manager = start(main, BatteryManagerActivity.class);
        // the units show the fault the server holds (the seed's power supply fault)
        TextView power = (TextView) manager.findViewById(R.id.batteryTxt);
        waitFor(() -> "有故障".equals(power.getText().toString()));
        assertEquals("无故障", ((TextView) manager.findViewById(R.id.communicationTxt)).getText().toString());
        assertEquals("无故障", ((TextView) manager.findViewById(R.id.ecuStatusTxt)).getText().toString());
        SwitchButton gateway = (SwitchButton) manager.findViewById(R.id.openServiceSb);
        boolean before = gateway.isChecked();
        gateway.setChecked(!before);
        assertTrue(dialogText().contains(manager.getString(R.string.open_gps_service_bt_enable)));
        clickPositive();
        // Without Bluetooth the change is undone, so the switch is back to its earlier state.
        assertEquals(before, gateway.isChecked());
    }

    // --- helpers

    private Store.Vehicle vehicle() {
        // Linear search of the server's vehicles; a missing SN fails the test with an
        // AssertionError naming it.
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals(SN)) {
                return v;
            }
        }
        throw new AssertionError(SN);
    }

    private Activity dashboard() {
        // Login must come before launch, so that the garage loads this user's vehicles.
        app.login(USER);
        Activity main = AppHarness.launch();
        // the garage adds the pack's dashboard once the vehicle list has come
        waitFor(() -> main.findViewById(R.id.connectModel) != null);
        return main;
    }

    private static LatestCarStatus status() {
        // Null until the app has stored a status for SN, which is why the waits test it for null
        // first.
        return RealmManager.queryLatestCarStatus(SN);
    }

    private static String describe() {
        LatestCarStatus s = status();
        // Used only in the timeout message of waitFor; the dialog text appears only when a status
        // exists.
        return (s == null ? "no status" : "fault " + s.getFault() + ", capacity " + s.getRemainCapacity() + ", online " + s.getOnlineStatus()
                + ", dialog " + dialogText());
    }

    /** The gateway's service flag as the controller holds it (id 21, first byte). */
    private static boolean gatewayOn(BikeController pack) {
        try {
            // Reads the controller's private parameters map by reflection. If there is no entry
            // 21, the indexing throws a NullPointerException instead of returning false.
            java.lang.reflect.Field f = BikeController.class.getDeclaredField("parameters");
            f.setAccessible(true);
            byte[] gateway = ((java.util.Map<Integer, byte[]>) f.get(pack)).get(21);
            return gateway[0] == 1;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        // Consumes one queued intent and checks its target class, so each call needs a matching
        // start before it. setup() then takes the activity through create and resume with that
        // intent's extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or it is dismissed, so contains checks stay false until
        // one is shown.
        return dialog == null || !dialog.isShowing() ? "" : AppHarness.visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    private static void clickPositive() {
        // The latest dialog must be a MaterialDialog, or the cast fails; the looper then runs 100
        // ms so the click's effects are processed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((com.afollestad.materialdialogs.MaterialDialog) dialog)
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        AppHarness.run(100);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Ten seconds by default.
        waitFor(condition, 10000);
    }

    private static void waitFor(BooleanSupplier condition, long millis) {
        // The condition is checked before the deadline, so a condition that already holds passes
        // even with a zero timeout; each miss runs the app 200 ms before the next check.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; " + describe(), System.currentTimeMillis() < end);
            AppHarness.run(200);
        }
    }
}
