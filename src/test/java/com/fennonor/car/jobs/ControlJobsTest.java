/*
 * Robolectric tests log in one user through AppHarness and check a bike's dashboard, its remote
 * actions, its unit diagnostics and its phone prompts. Most tests install a BikeController at MAC
 * with the auth code from the server record, so the app connects over Bluetooth. Others call
 * outOfRange, so the app turns to the server or shows offline dialogs. Assertions read controller
 * state, the server Vehicle fields, view text, drawable resource ids and the process-wide
 * SuperToast queue. This waitFor returns a boolean instead of failing, so each wait is wrapped in
 * assertTrue.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.server.Store;
import com.github.johnpersano.supertoasts.ManagerSuperToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.CarEquipmentActivity;
import com.fennonor.car.activity.ElecUnitActivity;
import com.fennonor.car.activity.LampUnitActivity;
import com.fennonor.car.activity.ServiceInfoActivity;
import com.fennonor.car.activity.UeStatusActivity;
import com.fennonor.car.activity.fragment.UeContentFragment;
import com.fennonor.car.content.CallAndMsgReceiver;
import com.garvatec.ble.BitConvert;
import com.garvatec.ble.HexString;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.convert.RkFieldConverter;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import standin.device.BikeController;

/** The dashboard of bike B180600001 (user 13800000001) and its controls. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {
    /**
     * The same MAC is used to install the controller and to block connections in outOfRange.
     */
    private static final String MAC = "C8:FD:19:40:00:01";

    private AppHarness app;
    /**
     * The server's record for the bike, found in setUp; it stays null if the store lacks that SN.
     */
    private Store.Vehicle bike;

    @Before
    public void setUp() {
        // These are static fields, so they are reset here to keep an earlier test's connection
        // state out of this one.
        UeContentFragment.isConnected = false;
        UeContentFragment.isOnLine = false;
        // toasts of earlier tests (other classes too) are still queued: see only this test's
        toastQueue().clear();
        app = AppHarness.start();
        app.login("13800000001");
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals("B180600001")) {
                bike = v;
            }
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void dashboardShowsDeviceStatusFaultsVersionsAndSimBanner() throws Exception {
        // Mileage, the hall fault and firmware are set before launch, so the first Bluetooth read
        // carries them.
        BikeController bt = BikeController.install(MAC, bike.authCode);
        bt.setMileage(23456);
        bt.faults().setHall(1);
        bt.setFirmwareVersion(0, new byte[]{0, 1, 2, 3, 0, 'H', '3', '.', '1'});
        // An expiry ten days ahead is what the SIM recharge note checked below responds to.
        bike.expireDate = LocalDate.now().plusDays(10).toString();
        Activity main = AppHarness.launch();
        assertTrue(waitFor(() -> "蓝牙操控模式".equals(text(main, R.id.connectModel))
                && "23456".equals(text(main, R.id.totalMilesText)), 30000));
        TextView miles = main.findViewById(R.id.totalMilesText);
        assertTrue(waitFor(() -> drawableOf(main, R.id.faultImage) == R.drawable.status_fault_selected, 8000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.noteSimRechargeLayout).getVisibility());
        // the firmware read over Bluetooth went up through dataUpload
        assertTrue(waitFor(() -> "H3.1".equals(bike.versions.get("ccuHardwareVersion")), 5000));
        // The firmware version reaches the server in this form; the wait above already proved that
        // the upload arrived.
        assertEquals("0102.03", bike.versions.get("ccuFirmwareVersion"));
        // the status is polled again: a new mileage and a cleared fault show up
        bt.setMileage(23500);
        bt.faults().setHall(0);
        // Both changes must show together, which proves that the app read the status again rather
        // than keeping its first read.
        assertTrue(waitFor(() -> "23500".equals(miles.getText().toString())
                && drawableOf(main, R.id.faultImage) == R.drawable.status_fault, 10000));
    }

    @Test
    public void remoteActionsOverBluetoothChangeTheDevice() {
        BikeController bt = BikeController.install(MAC, bike.authCode);
        Activity main = connectedDashboard();
        Dialog sheet = openSheet(main);
        sheet.findViewById(R.id.unlockBtn).performClick();
        // Each action is checked twice: first on the controller's own state, then on the dashboard
        // image that reflects it.
        assertTrue(waitFor(() -> !bt.isLocked(), 5000));
        assertTrue(waitFor(() -> drawableOf(main, R.id.lockImage) == R.drawable.status_unlock_selected, 5000));
        sheet.findViewById(R.id.powerBtn).performClick();
        assertTrue(waitFor(bt::isPowered, 5000));
        assertTrue(waitFor(() -> drawableOf(main, R.id.lockImage) == R.drawable.status_p_selected, 5000));
        sheet.findViewById(R.id.openboxBtn).performClick();
        assertTrue(waitFor(bt::isSeatBoxOpen, 5000));
        // Snapshot, so that exactly one key command from the find button is proven.
        int keys = bt.getKeyCommands();
        sheet.findViewById(R.id.findBtn).performClick();
        assertTrue(waitFor(() -> bt.getKeyCommands() == keys + 1, 5000));
        sheet.findViewById(R.id.powerBtn).performClick();
        assertTrue(waitFor(() -> !bt.isPowered(), 5000));
        sheet.findViewById(R.id.lockBtn).performClick();
        assertTrue(waitFor(bt::isLocked, 5000));
        assertTrue(waitFor(() -> drawableOf(main, R.id.lockImage) == R.drawable.status_lock_selected, 5000));
        // The toast queue was cleared in setUp, so this covers only this test's actions.
        assertFalse(hasToast("失败"));
    }

    @Test
    public void outOfRangeOnlineGoesThroughTheServerAndLockIsRefused() {
        outOfRange();
        Activity main = AppHarness.launch();
        assertTrue(waitFor(() -> "网络操控模式".equals(text(main, R.id.connectModel)), 10000));
        Dialog sheet = openSheet(main);
        sheet.findViewById(R.id.findBtn).performClick();
        // Over the server each action asks first; confirm presses the positive button of the
        // latest dialog.
        assertTrue(dialogText().contains("正在对当前车辆进行远程寻车操作，是否确认进行该操作？"));
        confirm();
        assertTrue(waitFor(() -> bike.searchCount == 1, 5000));
        sheet.findViewById(R.id.openboxBtn).performClick();
        confirm();
        assertTrue(waitFor(() -> bike.seatBoxOpen == 1, 5000));
        sheet.findViewById(R.id.powerBtn).performClick();
        assertTrue(dialogText().contains("远程上电"));
        confirm();
        // A remote power-on is seen on the server as carStatus 2, and the dashboard then shows the
        // same image as a Bluetooth power-on.
        assertTrue(waitFor(() -> bike.carStatus == 2, 5000));
        assertTrue(waitFor(() -> drawableOf(main, R.id.lockImage) == R.drawable.status_p_selected, 5000));
        sheet.findViewById(R.id.lockBtn).performClick();
        // Locking is refused with a dialog and is not confirmed here.
        assertTrue(dialogText().contains("不支持远程设防操作"));
        // system reset through the server
        main.findViewById(R.id.moreBtn).performClick();
        // Lets the menu opened by moreBtn appear before its item is clicked.
        AppHarness.run(300);
        main.findViewById(R.id.menu_5).performClick();
        assertTrue(dialogText().contains("是否确认进行系统复位？"));
        confirm();
        assertTrue(waitFor(() -> bike.restartCount == 1, 5000));
        // the unit screen shows the fault the server holds (the seed's ECU communication fault)
        main.findViewById(R.id.ueStatusLayout).performClick();
        // nextStarted skips any other screens the dashboard started, such as the permission
        // screen.
        UeStatusActivity status = Robolectric.buildActivity(UeStatusActivity.class,
                nextStarted(main, UeStatusActivity.class)).setup().get();
        assertTrue(waitFor(() -> "有故障".equals(text(status, R.id.communicationTxt)), 8000));
        for (int unit : new int[]{R.id.lampStausTxt, R.id.engineStatusTxt, R.id.ecuStatusTxt, R.id.batteryTxt}) {
            assertEquals("无故障", text(status, unit));
        }
    }

    @Test
    public void offlineAndOutOfRangeShowsTheComeCloserDialogs() {
        outOfRange();
        // Marked offline before launch, so the first server read already reports it.
        bike.onlineStatus = 1;
        Activity main = AppHarness.launch();
        assertTrue(waitFor(() -> "车辆已离线".equals(text(main, R.id.connectModel)), 10000));
        main.findViewById(R.id.moreOperateBtn).performClick();
        assertEquals("请靠近车辆将会自动连接蓝牙", dialogMessage());
        main.findViewById(R.id.moreBtn).performClick();
        AppHarness.run(300);
        main.findViewById(R.id.menu_2).performClick();
        assertEquals("请靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行清空车辆总里程的操作。", dialogMessage());
        main.findViewById(R.id.menu_5).performClick();
        assertEquals("请靠近车辆将会自动连接蓝牙，蓝牙连接成功后再进行系统复位的操作。", dialogMessage());
        // Nothing reached the server; each menu item only showed the come-closer message.
        assertEquals(0, bike.restartCount);
        // the GPS service switch needs Bluetooth too
        UeStatusActivity status = Robolectric.buildActivity(UeStatusActivity.class,
                new Intent(main, UeStatusActivity.class)).setup().get();
        SwitchButton sb = (SwitchButton) status.findViewById(R.id.openServiceSb);
        boolean was = sb.isChecked();
        sb.performClick();
        assertEquals(status.getString(R.string.open_gps_service_bt_enable), dialogMessage());
        confirm();
        // Confirming the Bluetooth note does not keep the switch change.
        assertEquals(was, sb.isChecked());
    }

    @Test
    public void clearMileageAndResetOverBluetooth() {
        BikeController bt = BikeController.install(MAC, bike.authCode);
        Activity main = connectedDashboard();
        main.findViewById(R.id.moreBtn).performClick();
        AppHarness.run(300);
        main.findViewById(R.id.menu_2).performClick();
        assertEquals("是否确认清空当前车辆的总里程？", dialogMessage());
        confirm();
        // Clearing goes to the controller, whose mileage drops to 0 before the success toast.
        assertTrue(waitFor(() -> bt.getMileage() == 0, 5000));
        assertTrue(waitFor(() -> hasToast("已经成功清空当前车辆总里程"), 3000));
        main.findViewById(R.id.menu_5).performClick();
        assertEquals("是否确认进行系统复位？", dialogMessage());
        confirm();
        assertTrue(dialogText().contains("系统复位中"));
        assertTrue(waitFor(() -> bt.parameter(0x01) != null, 5000));
        assertFalse(hasToast("系统复位失败"));
        // A restart count of 0 shows that the reset went over Bluetooth, not through the server.
        assertEquals(0, bike.restartCount);
    }

    @Test
    public void diagnosticsShowFaultUnitsServiceAndEquipment() throws Exception {
        BikeController bt = BikeController.install(MAC, bike.authCode);
        bt.faults().setHall(1);
        byte[] frame = RkFieldConverter.entity2bytes(bt.faults());
        // The first byte of the encoded fault frame is dropped and the rest stored as hex, so the
        // server's record matches the fault the controller reports.
        bike.fault = HexString.bytesToHex(Arrays.copyOfRange(frame, 1, frame.length));
        Activity main = connectedDashboard();
        main.findViewById(R.id.ueStatusLayout).performClick();
        Intent next = nextStarted(main, UeStatusActivity.class);
        UeStatusActivity status = Robolectric.buildActivity(UeStatusActivity.class, next).setup().get();
        TextView engine = (TextView) status.findViewById(R.id.engineStatusTxt);
        assertTrue(waitFor(() -> "有故障".equals(engine.getText().toString()), 8000));
        assertEquals("无故障", ((TextView) status.findViewById(R.id.lampStausTxt)).getText().toString());
        ((View) engine.getParent()).performClick();
        Intent unit = nextStarted(status, ElecUnitActivity.class);
        Activity elec = Robolectric.buildActivity(ElecUnitActivity.class, unit).setup().get();
        // The controller unit screen lists the hall fault's message.
        assertTrue(AppHarness.visibleTexts(elec.getWindow().getDecorView()).contains("霍尔异常，请检查霍尔连线"));
        ((View) status.findViewById(R.id.lampStausTxt).getParent()).performClick();
        assertTrue(waitFor(() -> hasToast("没有故障"), 3000));
        // A unit without a fault shows a toast and starts no screen; nextStarted drains the queue
        // and returns null.
        assertEquals(null, nextStarted(status, LampUnitActivity.class));

        ((View) status.findViewById(R.id.serviceInfoTxt).getParent()).performClick();
        Intent service = nextStarted(status, ServiceInfoActivity.class);
        Activity info = Robolectric.buildActivity(ServiceInfoActivity.class, service).setup().get();
        // The service screen shows the SIM phone number held in the server record.
        assertTrue(waitFor(() -> AppHarness.visibleTexts(info.getWindow().getDecorView()).contains(bike.simPhone), 5000));

        // This row has no id used here, so it is found by its label.
        rowOf(status.getWindow().getDecorView(), "设备信息").performClick();
        Intent equipment = nextStarted(status, CarEquipmentActivity.class);
        Activity carEquipment = Robolectric.buildActivity(CarEquipmentActivity.class, equipment).setup().get();
        TextView ecuSn = carEquipment.findViewById(R.id.ecuSn);
        assertTrue(waitFor(() -> "E180600001".equals(ecuSn.getText().toString()), 5000));
    }

    /** The clickable row that holds the label. */
    private static View rowOf(View view, String label) {
        // Depth-first: returns the parent of the first TextView whose text equals the label
        // exactly, or null if none does.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = rowOf(group.getChildAt(i), label);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    @Test
    public void gpsServiceSwitchesOffAfterConfirmAndOnAgain() {
        BikeController bt = BikeController.install(MAC, bike.authCode);
        Activity main = connectedDashboard();
        main.findViewById(R.id.ueStatusLayout).performClick();
        UeStatusActivity status = Robolectric.buildActivity(UeStatusActivity.class,
                nextStarted(main, UeStatusActivity.class)).setup().get();
        SwitchButton sb = (SwitchButton) status.findViewById(R.id.openServiceSb);
        TextView state = (TextView) status.findViewById(R.id.serverStatusText);
        // The switch starts on, as read from the controller, before closing is tried.
        assertTrue(waitFor(() -> sb.isChecked() && "已开启".equals(state.getText().toString()), 8000));
        sb.performClick();
        assertEquals(status.getString(R.string.close_service_note), dialogMessage());
        confirm();
        // Closing, once confirmed, writes 0 to the first byte of the controller's parameter 21.
        assertTrue(waitFor(() -> bt.parameter(21)[0] == 0, 5000));
        assertTrue(waitFor(() -> "未开启".equals(state.getText().toString()) && bike.serviceStatus == 1, 8000));
        assertFalse(sb.isChecked());
        sb.performClick();
        // Turning the service back on finishes the screen once the controller holds 1.
        assertTrue(waitFor(status::isFinishing, 8000));
        assertEquals(1, bt.parameter(21)[0]);
        // the server hears of it from its own chain, which the screen does not wait for
        assertTrue(waitFor(() -> bike.serviceStatus == 0, 8000));
    }

    @Test
    public void smsAndRingingSendThePromptToTheBike() {
        BikeController bt = BikeController.install(MAC, bike.authCode);
        Activity main = connectedDashboard();
        Context context = AppHarness.context();
        context.sendBroadcast(new Intent(CallAndMsgReceiver.SMS_RECEIVED_ACTION));
        // The SMS broadcast sets the message prompt alone; prompt builds the expected bytes with
        // the app's own converter.
        assertTrue(waitFor(() -> Arrays.equals(prompt(0, 1), bt.parameter(24)), 5000));
        // cleared again after five seconds
        assertTrue(waitFor(() -> Arrays.equals(prompt(0, 0), bt.parameter(24)), 8000));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Ringing sets the call prompt; idle clears both prompts again.
        assertTrue(waitFor(() -> Arrays.equals(prompt(1, 0), bt.parameter(24)), 5000));
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertTrue(waitFor(() -> Arrays.equals(prompt(0, 0), bt.parameter(24)), 5000));
    }

    /**
     * Encodes the two flags as the app encodes them, so the comparison is made byte for byte.
     */
    private static byte[] prompt(int call, int msg) {
        CallAndMsgParameter p = new CallAndMsgParameter();
        p.setCallPrompt(call);
        p.setMsgPrompt(msg);
        return BitConvert.convertCallAndMsgParameter(p);
    }

    private static Activity connectedDashboard() {
        Activity main = AppHarness.launch();
        // The mileage must be neither empty nor the not-applicable text, so a real value has been
        // read; text returns "" while the view is missing.
        assertTrue(waitFor(() -> "蓝牙操控模式".equals(text(main, R.id.connectModel))
                && !main.getString(R.string.not_applicable).equals(text(main, R.id.totalMilesText))
                && !text(main, R.id.totalMilesText).isEmpty(), 30000));
        return main;
    }

    /** No controller answers at the bike's MAC: it is out of Bluetooth range. */
    private static void outOfRange() {
        ShadowBluetoothDevice device = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC));
        // Unlike the installed controller, a null interceptor leaves the bike unconnectable in
        // these tests.
        device.setGattConnectionInterceptor(null);
    }

    private static Dialog openSheet(Activity main) {
        main.findViewById(R.id.moreOperateBtn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Checks for the unlock button, so that the latest dialog is the action sheet and not
        // another dialog.
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.unlockBtn));
        return sheet;
    }

    private static String dialogText() {
        // Runs the looper first so a dialog just requested is shown. Texts are joined with "|",
        // and a missing dialog throws.
        AppHarness.run(100);
        return String.join("|", AppHarness.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    private static String dialogMessage() {
        AppHarness.run(100);
        // Only the dialog's message body, so equality checks ignore the title and buttons.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHarness.run(100);
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // "" while the view is absent, so polls before the dashboard loads compare false instead
        // of throwing.
        return view == null ? "" : view.getText().toString();
    }

    /** The next started activity of this class, passing over others (the permission screen). */
    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        // Consumes intents as it goes: any skipped before a match, or all when none match, are
        // gone for later calls.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static int drawableOf(Activity activity, int id) {
        ImageView image = activity.findViewById(id);
        // Fails if the view has no drawable, since the shadow needs one.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** Whether a SuperToast holding this text is queued or shown. */
    private static boolean hasToast(String text) {
        // Iterates over a copy, so the queue may change during the check; matches by substring.
        for (Object toast : toastQueue().toArray()) {
            if (((SuperToast) toast).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The SuperToasts queued or shown: one queue for the whole process, so it outlives a test. */
    private static Collection<?> toastQueue() {
        try {
            // Reaches the private singleton and its mQueue by reflection; any missing member
            // becomes an IllegalStateException.
            Method instance = ManagerSuperToast.class.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field queue = ManagerSuperToast.class.getDeclaredField("mQueue");
            queue.setAccessible(true);
            return (Collection<?>) queue.get(instance.invoke(null));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds or the time is up. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checks at most every 50 ms of looper time, and checks once more after the deadline, so a
        // condition met in the last step still counts.
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            AppHarness.run(50);
        }
        return condition.getAsBoolean();
    }
}
