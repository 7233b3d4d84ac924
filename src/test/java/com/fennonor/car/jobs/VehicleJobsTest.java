/*
 * Robolectric tests run the app's vehicle flows against the harness server: binding by scanner
 * from the empty garage or from the vehicle list, renting a rental bike after real name and
 * deposit, switching the current vehicle, deleting a vehicle and clearing its other users, editing
 * a vehicle's name and picture, and sharing it as a QR code. Each test signs an account in,
 * launches the main screen and clicks through views. Scanner and other screens are built from the
 * intents the main screen recorded, and their results are fed back with receiveResult. Outcomes
 * are read from the server store's vehicles and accounts, the local store, visible texts and
 * SuperToast windows, polled by waitFor.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.AddUeActivity;
import com.fennonor.car.activity.PayDepositActivity;
import com.fennonor.car.activity.RealNameActivity;
import com.fennonor.car.activity.UeEditActivity;
import com.fennonor.car.activity.UeListActivity;
import com.fennonor.car.activity.UeShareActivity;
import com.fennonor.car.activity.fragment.UeContentFragment;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.MyFlow;
import com.github.johnpersano.supertoasts.SuperToast;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.common.HybridBinarizer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * Harness made in setUp; tests read its server store through vehicle and account and change
     * those records directly.
     */
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
        // SuperToasts are windows of their own that toasts() reads, so cancelling any left over
        // keeps an earlier message from meeting a new wait.
        SuperToast.cancelAllSuperToasts();
        // Grants camera, storage and location to the application, so screens that check these
        // permissions find them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // The local store is not cleared by the harness, so the cached name and picture the rename
        // test saves for B180600001 are removed here.
        RealmManager.deleteUeCacheInfo("B180600001");
        app.stop();
    }

    /** An own bike bound from the empty garage by typing its code into the scanner. */
    @Test
    public void bindOwnBikeByScanningFromEmptyGarage() {
        FragmentActivity main = start("13800000003");
        View root = main.getWindow().getDecorView();
        // This account has no vehicle, so the garage shows the bind button, which waitFor polls
        // for.
        waitFor(() -> shown(root, R.id.bindUe));
        root.findViewById(R.id.bindUe).performClick();
        Intent scan = started(main, CaptureActivity.class);
        // Started from the bind button, the scanner gets KEY_SCAN_MODEL true, and typeInScanner
        // takes its result at once without waiting on the server.
        assertTrue(scan.getBooleanExtra("KEY_SCAN_MODEL", false));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, typeInScanner(scan, "B180600002"));
        waitFor(() -> AppHarness.visibleTexts(root).contains("B180600002"));
        // The server's record for the new vehicle must hold exactly one user after binding.
        assertEquals(List.of("10003"), vehicle("B180600002").users);
    }

    /** Binding from the vehicle list's add button: a code the server does not know binds nothing. */
    @Test
    public void scanningAnUnknownCodeBindsNothing() {
        FragmentActivity main = start("13800000001");
        View root = main.getWindow().getDecorView();
        ListView list = openPickList(main);
        // The account starts with one vehicle in the pick list.
        assertEquals(1, list.getAdapter().getCount());
        root.findViewById(R.id.addUeBtn).performClick();
        Intent scan = started(main, CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, typeInScanner(scan, "B199999999"));
        // An unknown code ends with the error toast, and the existing vehicle keeps its single
        // user.
        waitFor(() -> toasts().contains("网络异常，请稍后重试"));
        assertEquals(List.of("10001"), vehicle("B180600001").users);
    }

    /**
     * A rental bike leads through real name to the deposit, where the unpaid Alipay stand-in
     * stops it; with deposit and balance set here (test code), the scan rents the bike.
     */
    @Test
    public void rentalBikeStopsAtUnpaidDepositThenRentsOncePaid() {
        FragmentActivity main = start("13800000003");
        View root = main.getWindow().getDecorView();
        waitFor(() -> shown(root, R.id.bindUe));
        root.findViewById(R.id.bindUe).performClick();
        Intent scan = started(main, CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, typeInScanner(scan, "B180600003"));
        // Scanning the rental code makes the main screen start real-name verification.
        Intent realNameIntent = started(main, RealNameActivity.class);

        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class, realNameIntent).setup().get();
        // The province, city and store are chosen by calling the activity's methods directly; the
        // store pick opens a dialog that is confirmed by its button label.
        realName.selectProvinceCity("广东省", "深圳市");
        AppHarness.run(300);
        realName.selectEstore(null);
        clickButton(ShadowDialog.getLatestDialog(), "确定");
        ((EditText) realName.findViewById(R.id.realNameEditText)).setText("张三");
        ((EditText) realName.findViewById(R.id.idCardEditText)).setText("11010519491231002X");
        // Submitting leads to a success dialog; confirming it starts the deposit screen, and the
        // server account now holds storeId 1.
        realName.updateRealUserInfo(null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("成功提交实名信息"));
        positive(ShadowDialog.getLatestDialog());
        Intent depositIntent = started(realName, PayDepositActivity.class);
        assertEquals("1", account("13800000003").storeId);

        // The deposit screen is opened with ENTEN_MODEL 1 and a MyFlow whose deposit is unpaid.
        assertEquals(1, depositIntent.getIntExtra("ENTEN_MODEL", 0));
        assertFalse(((MyFlow) depositIntent.getParcelableExtra(MyFlow.TAG)).isPayDeposit());

        // Writing a deposit of 299 and a balance of 20 onto the server account lets the second
        // scan get past the deposit step.
        account("13800000003").securityMoney = 299;
        account("13800000003").balance = 20;
        root.findViewById(R.id.bindUe).performClick();
        scan = started(main, CaptureActivity.class);
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, typeInScanner(scan, "B180600003"));
        // This time the main screen starts a second scanner without KEY_SCAN_MODEL; bindInScanner
        // waits until it has finished with the server's answer.
        Intent rentScan = started(main, CaptureActivity.class);
        assertFalse(rentScan.hasExtra("KEY_SCAN_MODEL"));
        shadowOf(main).receiveResult(rentScan, Activity.RESULT_OK, bindInScanner(rentScan, "B180600003"));
        waitFor(() -> AppHarness.visibleTexts(root).contains("B180600003"));
        // Renting leaves an order id on the server's vehicle record.
        assertNotNull(vehicle("B180600003").orderId);
    }

    /** Switching among three bound vehicles; the old one's Bluetooth link and tasks go. */
    @Test
    public void switchCurrentVehicleAmongBoundOnes() throws Exception {
        // Adding user 10001 to two more vehicles before launch gives this account three entries in
        // the pick list, as the count below checks.
        vehicle("B180600002").users.add("10001");
        vehicle("P180600002").users.add("10001");
        FragmentActivity main = start("13800000001");
        View root = main.getWindow().getDecorView();
        // Waits until the first vehicle is connected, so the switch has a link to drop.
        waitFor(() -> UeContentFragment.isConnected);
        ListView list = openPickList(main);
        assertEquals(3, list.getAdapter().getCount());
        List<Object> states = new ArrayList<>();
        List<String> authorized = new ArrayList<>();
        RkBluetoothClient client = WisdomFennonorApplication.getRkBluetoothClient(main);
        // Subscribed before the item click, these lists collect the state changes and auth results
        // that the switch causes.
        client.observeConnectionStateChanges().subscribe(states::add);
        client.observeAuthResult().subscribe(r -> authorized.add(r.getConnectedDeviceAddress()));
        shadowOf(list).performItemClick(position(list, "B180600002"));
        // The switch is done once the new vehicle's address is authorised; a DISCONNECTED state
        // must also have been seen from the old link.
        waitFor(() -> authorized.contains("C8:FD:19:40:00:02"));
        assertTrue(states.contains(RxBleConnection.RxBleConnectionState.DISCONNECTED));
        assertEquals("B180600002", WisdomFennonorApplication.getCurrentUeInfo(main).getUeSn());
        waitFor(() -> AppHarness.visibleTexts(root).contains("B180600002"));
    }

    /** Delete a vehicle and clear its other users, each after its confirm dialog. */
    @Test
    public void deleteVehicleAndClearOtherUsers() {
        vehicle("B180600002").users.add("10001");
        vehicle("B180600001").users.add("10002");
        // With the static isConnected flag cleared and the Bluetooth adapter off, the clear action
        // has no connection and must refuse.
        UeContentFragment.isConnected = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        FragmentActivity main = start("13800000001");
        View root = main.getWindow().getDecorView();
        ListView list = openPickList(main);
        // Item 1 of the long-press menu clears the other users; item 0, used below, deletes the
        // vehicle.
        longClick(list, position(list, "B180600001"), 1);
        positive(ShadowDialog.getLatestDialog());
        waitFor(() -> dialogText(ShadowDialog.getLatestDialog()).contains("请确认与该车辆处于连接状态时再进行该操作"));
        // The refusal leaves both users in place.
        assertEquals(List.of("10001", "10002"), vehicle("B180600001").users);
        ShadowDialog.getLatestDialog().dismiss();

        // Turning the adapter back on lets the app reconnect, which waitFor sees through the
        // static isConnected flag.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        waitFor(() -> UeContentFragment.isConnected);
        longClick(list, position(list, "B180600001"), 1);
        positive(ShadowDialog.getLatestDialog());
        waitFor(() -> toasts().contains("已成功清除该车辆的其他使用者"));
        assertEquals(List.of("10001"), vehicle("B180600001").users);

        longClick(list, position(list, "B180600002"), 0);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("确定删除车辆 B180600002 吗？"));
        positive(ShadowDialog.getLatestDialog());
        waitFor(() -> toasts().contains("删除成功"));
        // After deletion the vehicle's server user list is empty and the garage falls back to
        // B180600001.
        assertTrue(vehicle("B180600002").users.isEmpty());
        waitFor(() -> AppHarness.visibleTexts(root).contains("B180600001"));
    }

    /** Rename and picture from the menu, kept in the local store and shown in the garage. */
    @Test
    public void renameVehicleAndSetItsPicture() throws Exception {
        FragmentActivity main = start("13800000001");
        View root = main.getWindow().getDecorView();
        waitFor(() -> shown(root, R.id.moreBtn));
        root.findViewById(R.id.moreBtn).performClick();
        waitFor(() -> shown(root, R.id.menu_1));
        root.findViewById(R.id.menu_1).performClick();
        Intent editIntent = started(main, UeEditActivity.class);
        UeEditActivity edit = Robolectric.buildActivity(UeEditActivity.class, editIntent).setup().get();
        AppHarness.run(200);

        edit.findViewById(R.id.nick_name_layout).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A name containing @ is refused with the length toast; the second entry is accepted and
        // shown on the edit screen.
        input.getInputEditText().setText("小蓝@2");
        positive(input);
        waitFor(() -> toasts().contains("昵称长度为1到10个字符"));
        edit.findViewById(R.id.nick_name_layout).performClick();
        input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("通勤车");
        positive(input);
        assertEquals("通勤车", ((TextView) edit.findViewById(R.id.nick_name_text)).getText().toString());

        edit.findViewById(R.id.head_icon_layout).performClick();
        Intent picker = shadowOf(edit).getNextStartedActivity();
        // The picker returns "default" as the chosen photo; after saving, the cached picture URI
        // is null, so this choice stores no URI.
        ArrayList<String> chosen = new ArrayList<>(List.of("default"));
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", chosen));

        // Saving writes the nickname to the local store and the screen finishes once the success
        // dialog is confirmed.
        edit.findViewById(R.id.saveText).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("车辆信息保存成功"));
        positive(ShadowDialog.getLatestDialog());
        assertTrue(edit.isFinishing());
        assertEquals("通勤车", RealmManager.queryUeCacheInfo("B180600001").getNickName());
        assertEquals(null, RealmManager.queryUeCacheInfo("B180600001").getPicUriString());
        // The edit result goes back to the main screen with a null intent, and the pick list then
        // shows the new name.
        shadowOf(main).receiveResult(editIntent, Activity.RESULT_OK, null);
        ListView list = openPickList(main);
        assertTrue(AppHarness.visibleTexts(list).contains("通勤车"));
    }

    /** The share screen's QR code decodes to the serial and its hex form. */
    @Test
    public void shareVehicleAsQrCode() throws Exception {
        FragmentActivity main = start("13800000001");
        View root = main.getWindow().getDecorView();
        waitFor(() -> shown(root, R.id.moreBtn));
        root.findViewById(R.id.moreBtn).performClick();
        waitFor(() -> shown(root, R.id.menu_4));
        root.findViewById(R.id.menu_4).performClick();
        Intent shareIntent = started(main, UeShareActivity.class);
        UeShareActivity share = Robolectric.buildActivity(UeShareActivity.class, shareIntent).setup().get();
        // The QR bitmap's pixels are read out and handed to ZXing's MultiFormatReader through a
        // HybridBinarizer, which returns the encoded text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.ueQrCodeImg)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The encoded text is the serial, a space, and then 20 hex digits.
        assertEquals("B180600001 42313830363030303031", text);
    }

    /** The list screen and manual entry, as a host starts them: a 20-hex-digit serial becomes the vehicle's serial. */
    @Test
    public void vehicleListAndManualEntry() {
        app.login("13800000001");
        AddUeActivity add = Robolectric.buildActivity(AddUeActivity.class).setup().get();
        EditText serial = (EditText) add.findViewById(R.id.terminalSerialNumber);
        // 19 hex digits are refused with a toast and the screen stays open; the 20-digit value
        // below is accepted and the screen returns the serial in RESULT.
        serial.setText("4231383036303030303");
        add.findViewById(R.id.addUeBtn).performClick();
        waitFor(() -> toasts().contains("请输入终端序列号"));
        assertFalse(add.isFinishing());
        serial.setText("42313830363030303032");
        add.findViewById(R.id.addUeBtn).performClick();
        assertEquals("B180600002", shadowOf(add).getResultIntent().getStringExtra("RESULT"));

        // Built without an intent, the list loads the account's vehicles, and waitFor polls until
        // B180600001 is among them.
        UeListActivity listScreen = Robolectric.buildActivity(UeListActivity.class).setup().get();
        ListView list = (ListView) listScreen.findViewById(R.id.listView);
        waitFor(() -> position(list, "B180600001") >= 0);
        listScreen.findViewById(R.id.addUeBtn).performClick();
        Intent scan = shadowOf(listScreen).getNextStartedActivity();
        // The list's scanner binds through bindInScanner; the list screen then finishes, and the
        // bound vehicle becomes current with the account as its only user.
        shadowOf(listScreen).receiveResult(scan, Activity.RESULT_OK, bindInScanner(scan, "B180600002"));
        waitFor(listScreen::isFinishing);
        assertEquals("B180600002", WisdomFennonorApplication.getCurrentUeInfo(listScreen).getUeSn());
        assertEquals(List.of("10001"), vehicle("B180600002").users);
    }

    // ---- helpers ----

    private FragmentActivity start(String phone) {
        // Signs in before launching, so the main screen loads that account's vehicles.
        app.login(phone);
        return (FragmentActivity) AppHarness.launch();
    }

    private ListView openPickList(FragmentActivity main) {
        View root = main.getWindow().getDecorView();
        // Clicks the vehicle selector, then waits until the list view exists and has an adapter,
        // because callers read counts and positions from it.
        waitFor(() -> shown(root, R.id.showUeListLayout));
        root.findViewById(R.id.showUeListLayout).performClick();
        waitFor(() -> root.findViewById(R.id.listView) != null
                && ((ListView) root.findViewById(R.id.listView)).getAdapter() != null);
        return (ListView) root.findViewById(R.id.listView);
    }

    private static int position(ListView list, String sn) {
        // Returns -1 when there is no adapter yet or no matching row, which lets waitFor poll on
        // the result.
        if (list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are matched only if they are UeInfo items carrying the given serial.
            if (item instanceof com.dalbetia.rkserverapi.model.UeInfo
                    && sn.equals(((com.dalbetia.rkserverapi.model.UeInfo) item).getUeSn())) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses a row, then picks the action at index which in the menu dialog. */
    private static void longClick(ListView list, int at, int which) {
        // populateItems lays out the rows so getChildAt finds a view; the listener is then called
        // directly with the index as both position and id.
        shadowOf(list).populateItems();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(at), at, at);
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The menu dialog's list is laid out the same way before the chosen item is clicked.
        shadowOf(items).populateItems();
        items.performItemClick(items.getChildAt(which), which, which);
        AppHarness.run(100);
    }

    /** Types the code into the scanner that the intent starts, in camera mode; gives the result it returns. */
    private static Intent typeInScanner(Intent scan, String code) {
        CaptureActivity capture = press(scan, code);
        return shadowOf(capture).getResultIntent();
    }

    /** The same without camera mode: the scanner binds the vehicle and returns once the server answers. */
    private static Intent bindInScanner(Intent scan, String code) {
        CaptureActivity capture = press(scan, code);
        // Without camera mode the scanner binds the vehicle itself, so its result is read only
        // after it finishes.
        waitFor(capture::isFinishing);
        return shadowOf(capture).getResultIntent();
    }

    private static CaptureActivity press(Intent scan, String code) {
        // Fails at once if the intent does not start the scanner.
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's content root is a LinearLayout whose first child is the code field and
        // second the button that submits it; this helper depends on that order.
        LinearLayout layout = (LinearLayout) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(code);
        layout.getChildAt(1).performClick();
        return capture;
    }

    /** The texts of the SuperToasts the app shows now (they are windows of their own). */
    private static String toasts() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        // Goes through every view the shadow window manager holds, not only the activity window,
        // and joins their texts into one List.toString string that callers search with contains.
        for (View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews()) {
            texts.addAll(AppHarness.visibleTexts(view));
        }
        return texts.toString();
    }

    /** The screen of the given class that the activity starts next, others it started skipped. */
    private static Intent started(Activity activity, Class<?> screen) {
        // A one-element array carries the match out of the lambda, and once a match is found later
        // polls return true at once.
        Intent[] next = new Intent[1];
        waitFor(() -> {
            if (next[0] != null) {
                return true;
            }
            // Each poll drains the recorded intents, so ones that do not match are dropped for
            // good; intents without a component are skipped.
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    next[0] = i;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    private static String dialogText(Dialog dialog) {
        return AppHarness.visibleTexts(dialog.getWindow().getDecorView()).toString();
    }

    private static void positive(Dialog dialog) {
        // MaterialDialog and the platform AlertDialog expose their positive button in different
        // ways; any other dialog type fails the cast.
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Runs queued work after the click so its effect has happened before the caller's next
        // step.
        AppHarness.run(100);
    }

    private static void clickButton(Dialog dialog, String text) {
        // Finds the view with that label anywhere in the dialog's window; the assert names the
        // label when it is missing.
        View button = AppHarness.viewWithText(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }


    private Store.Vehicle vehicle(String sn) {
        // Returns the record held by the server store, so tests can change its users list before
        // launch; an unknown serial fails with an AssertionError naming it.
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals(sn)) {
                return v;
            }
        }
        throw new AssertionError(sn);
    }

    @SuppressWarnings("unchecked")
    private Store.Account account(String phone) {
        try {
            // Store keeps its accounts in a private map, read here by reflection; the returned
            // Account is the object that map holds, so setting its fields changes the server's
            // later answers.
            Field field = Store.class.getDeclaredField("accounts");
            field.setAccessible(true);
            for (Store.Account a : ((Map<String, Store.Account>) field.get(app.server.store())).values()) {
                if (a.phone.equals(phone)) {
                    return a;
                }
            }
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field makes the test fail with an IllegalStateException.
            throw new IllegalStateException(e);
        }
        throw new AssertionError(phone);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Checks before each of up to 200 rounds of AppHarness.run(100); on failure the message
        // lists the current toasts and the latest dialog's texts, which shows where the flow
        // stopped.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            AppHarness.run(100);
        }
        assertTrue("condition not reached; toasts " + toasts() + (ShadowDialog.getLatestDialog() == null ? "" : " dialog " + dialogText(ShadowDialog.getLatestDialog())), condition.getAsBoolean());
    }
}
