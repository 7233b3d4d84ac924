/*
 * Drives account flows through the real screens: phone login, registration, password reset, WeChat
 * sign-in, phone change, profile edits, logout, password change and real-name verification. Each
 * flow runs against a freshly started server. Under Robolectric a started activity is only
 * recorded as an intent, so open and await take that intent, build the activity from it and keep
 * it in lastIntent; hand then returns the child's result to its parent with that intent, which is
 * how each flow moves from screen to screen. waitFor pumps the main looper in real time until a
 * condition holds, and each round calls toasts, which copies every SuperToast text into SEEN, so a
 * toast checked later is still found after it has left the queue.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.server.Store;
import com.dalbetia.login.WeChatLoginActivity;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.FindPwdActivity;
import com.fennonor.car.activity.MobileCheckActivity;
import com.fennonor.car.activity.MoblieBindOpenPlatformActivity;
import com.fennonor.car.activity.RealNameActivity;
import com.fennonor.car.activity.SetPwdActivity;
import com.fennonor.car.activity.UserDetailActivity;
import com.fennonor.car.activity.PhoneNumberLoginActivity;
import com.fennonor.car.activity.RegisterActivity;
import com.fennonor.car.activity.UserLoginActivity;
import com.fennonor.car.WisdomFennonorApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Account jobs, each run from the launcher against the server and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Static, so it outlives a test instance; setUp empties it so each test sees only its own
     * toasts.
     */
    private static final List<String> SEEN = new ArrayList<>();
    private AppHarness app;
    /**
     * The intent behind the activity most recently built by open or await; hand relies on it, so
     * any later open or await replaces the intent that hand would use.
     */
    private Intent lastIntent;
    /**
     * Kept apart from lastIntent because opening screens from the detail screen overwrites
     * lastIntent, while main still needs this intent to receive the detail screen's result.
     */
    private Intent detailIntent;

    @Before
    public void setUp() throws Exception {
        app = AppHarness.start();
        // Each test begins signed out and with no current vehicle, whatever the local store held
        // before.
        RealmManager.deleteUser(AppHarness.context());
        WisdomFennonorApplication.setCurrentUeInfo(AppHarness.context(), null);
        // Toasts already queued are dropped and SEEN is emptied, so a toast check cannot pass on a
        // toast raised before this test.
        toastQueue().clear();
        SEEN.clear();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void logInWithPhoneAndPassword() {
        Activity main = AppHarness.launch();
        // Tab 2 holds the profile and tab 0 the garage, as the checks in these tests show.
        tab(main, 2);
        waitFor("profile shows the logged-out state", () -> texts(main).contains("未登录"));
        main.findViewById(R.id.user_info_layout).performClick();
        UserLoginActivity hub = open(main, UserLoginActivity.class);
        // Saved now because opening the phone login screen replaces lastIntent, and main must
        // later receive the gate's result through this intent.
        Intent gate = lastIntent;
        PhoneNumberLoginActivity login = phoneLogin(hub);

        // Empty fields are checked in order: with both empty the phone toast comes first; with the
        // phone typed, the password toast.
        login.findViewById(R.id.submit).performClick();
        waitFor("empty phone toast", () -> toasts().contains("请输入手机号码"));
        type(login, R.id.phoneNumber, "13800000001");
        login.findViewById(R.id.submit).performClick();
        waitFor("empty password toast", () -> toasts().contains("请输入密码"));
        type(login, R.id.pwd, "wrong99");
        login.findViewById(R.id.submit).performClick();
        // A wrong password raises a dialog and keeps the login screen open.
        waitFor("wrong password dialog", () -> dialogTexts().contains("用户名或者密码错误"));
        assertTrue(!login.isFinishing());

        type(login, R.id.pwd, AppHarness.PASSWORD);
        login.findViewById(R.id.submit).performClick();
        waitFor("phone login closes", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Passing the login result to the gate makes the gate finish with LOGIN_SUCCESS in its
        // result.
        hand(hub, login);
        assertTrue(hub.isFinishing());
        assertEquals("LOGIN_SUCCESS", shadowOf(hub).getResultIntent().getStringExtra(UserLoginActivity.LOGIN_SUCCESS));
        shadowOf(main).receiveResult(gate, shadowOf(hub).getResultCode(), shadowOf(hub).getResultIntent());
        waitFor("profile shows the phone", () -> texts(main).contains("13800000001"));
        tab(main, 0);
        // The whole list is searched as one string, so the serial also matches inside a longer
        // text.
        waitFor("garage shows the bike", () -> texts(main).toString().contains("B180600001"));
    }

    @Test
    public void registerThenLogIn() {
        UserLoginActivity hub = hub();
        hub.findViewById(R.id.register).performClick();
        RegisterActivity reg = open(hub, RegisterActivity.class);
        // The intent that started registration, used below to hand its result back to the gate.
        Intent request = lastIntent;
        String phone = "13900000021";
        type(reg, R.id.username, phone);
        reg.findViewById(R.id.getVeriCode).performClick();
        // The code is sent once the server's store holds one for this phone.
        waitFor("code sent", () -> app.server.store().lastCode(phone) != null);
        type(reg, R.id.password, "abc789");
        reg.findViewById(R.id.register).performClick();
        // Registering without a code raises a toast and keeps the screen open.
        waitFor("empty code toast", () -> toasts().contains("请输入验证码"));
        assertTrue(!reg.isFinishing());

        type(reg, R.id.vericode, app.server.store().lastCode(phone));
        reg.findViewById(R.id.register).performClick();
        waitFor("register closes", reg::isFinishing);
        // With the registration result, the gate signs the new account in on its own and finishes.
        shadowOf(hub).receiveResult(request, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        waitFor("new account logged in", hub::isFinishing);
        assertEquals(phone, RealmManager.queryUser(hub).getPhoneNumber());
        Activity main = AppHarness.launch();
        tab(main, 2);
        waitFor("profile shows the new account", () -> texts(main).contains(phone) && texts(main).contains("0021"));
    }

    @Test
    public void resetForgottenPasswordThenLogIn() {
        UserLoginActivity hub = hub();
        hub.findViewById(R.id.findPwd).performClick();
        FindPwdActivity find = open(hub, FindPwdActivity.class);
        String phone = "13800000003";
        type(find, R.id.username, phone);
        find.findViewById(R.id.getVeriCode).performClick();
        waitFor("code sent", () -> app.server.store().lastCode(phone) != null);
        type(find, R.id.password, "newpw88");
        // Picks a code sure to be wrong: if the issued code is "000000", "111111" is typed,
        // otherwise "000000".
        type(find, R.id.vericode, "000000".equals(app.server.store().lastCode(phone)) ? "111111" : "000000");
        find.findViewById(R.id.findPwd).performClick();
        waitFor("wrong code answer", () -> toasts().contains("验证码错误"));
        type(find, R.id.vericode, app.server.store().lastCode(phone));
        find.findViewById(R.id.findPwd).performClick();
        waitFor("reset done", () -> toasts().contains("已成功找回密码") && find.isFinishing());

        PhoneNumberLoginActivity login = phoneLogin(hub);
        type(login, R.id.phoneNumber, phone);
        type(login, R.id.pwd, AppHarness.PASSWORD);
        login.findViewById(R.id.submit).performClick();
        // After the reset the old password is refused with the wrong-password dialog.
        waitFor("old password refused", () -> dialogTexts().contains("用户名或者密码错误"));
        type(login, R.id.pwd, "newpw88");
        login.findViewById(R.id.submit).performClick();
        waitFor("new password logs in", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }


    /** WeChat sign-in: a new WeChat identity is INACTIVE on the server: it verifies a phone and is signed in. */
    @Test
    public void newWeChatAccountVerifiesItsPhone() {
        UserLoginActivity hub = hub();
        // Signs in with a new open id and presses the confirming button.
        weChat(hub, "wx-open-9", "微信用户", "确定");
        // await, not open, because the phone check is started only after a server call answers.
        MobileCheckActivity check = await(hub, MobileCheckActivity.class);
        // The phone check screen is reused for changing the phone, so its title tells which job it
        // is doing.
        assertEquals("验证手机号", check.getTitle().toString());
        verifyPhone(check, "13900000044");
        waitFor("open-platform account active", check::isFinishing);
        hand(hub, check);
        assertEquals("LOGIN_SUCCESS", shadowOf(hub).getResultIntent().getStringExtra(UserLoginActivity.LOGIN_SUCCESS));
        assertEquals("wx-open-9", RealmManager.queryUser(hub).getOpenId());
    }

    /** WeChat sign-in: an active WeChat account not yet bound binds the earlier phone account, whose bike the garage shows. */
    @Test
    public void activeWeChatAccountBindsThePhoneAccount() {
        // Makes the seeded account 13800000003 a WeChat account with open id wx-open-3, so signing
        // in with that id reaches the binding screen rather than the phone check.
        Store.Account account = app.server.store().byPhone("13800000003");
        account.openType = "WECHAT";
        account.openId = "wx-open-3";
        UserLoginActivity hub = hub();
        weChat(hub, "wx-open-3", "微信用户", "确定");
        MoblieBindOpenPlatformActivity bind = await(hub, MoblieBindOpenPlatformActivity.class);
        // Binds a different phone account, 13800000001, whose bike the garage should then show.
        type(bind, R.id.username, "13800000001");
        bind.findViewById(R.id.register).performClick();
        waitFor("empty password toast", () -> toasts().contains("请输入密码"));
        type(bind, R.id.password, "bad000");
        bind.findViewById(R.id.register).performClick();
        // A wrong password for the phone account raises a dialog; the screen stays open.
        waitFor("wrong password dialog", () -> dialogTexts().contains("密码错误"));
        type(bind, R.id.password, AppHarness.PASSWORD);
        bind.findViewById(R.id.register).performClick();
        waitFor("bound", bind::isFinishing);
        hand(hub, bind);
        assertEquals("LOGIN_SUCCESS", shadowOf(hub).getResultIntent().getStringExtra(UserLoginActivity.LOGIN_SUCCESS));
        assertEquals("13800000001", RealmManager.queryUser(hub).getPhoneNumber());
        Activity main = AppHarness.launch();
        waitFor("garage shows the history account's bike", () -> texts(main).toString().contains("B180600001"));
    }

    /** WeChat sign-in cancelled on the sign-in screen leaves the user signed out. */
    @Test
    public void cancelledWeChatSignInLeavesTheUserSignedOut() {
        UserLoginActivity hub = hub();
        weChat(hub, "wx-open-5", "微信用户", "取消");
        // Runs the looper so that any late answer would land before the checks: the gate stays
        // open and no user is stored.
        AppHarness.run(300);
        assertTrue(!hub.isFinishing());
        assertNull(RealmManager.queryUser(hub));
    }

    @Test
    public void changePhoneNumber() {
        // Signs in through the service before launch, so the app starts signed in.
        app.login("13800000003");
        Activity main = AppHarness.launch();
        UserDetailActivity detail = userDetail(main);
        detail.findViewById(R.id.bind_phone_layout).performClick();
        MobileCheckActivity check = open(detail, MobileCheckActivity.class);
        assertEquals("更换手机号", check.getTitle().toString());
        verifyPhone(check, "13900000055");
        waitFor("phone changed", () -> dialogTexts().contains("变更手机号成功"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(check.isFinishing());
        detail.finish();
        // Main receives the detail screen's result with RESULT_CANCELED and no data, after which
        // the profile shows the new number.
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        waitFor("profile shows the new number", () -> texts(main).contains("13900000055"));
    }

    @Test
    public void editNicknameGenderAndAvatar() throws Exception {
        app.login("13800000002");
        Activity main = AppHarness.launch();
        UserDetailActivity detail = userDetail(main);
        waitFor("detail shows the account", () -> texts(detail).contains("13800000002"));

        detail.findViewById(R.id.nick_name_layout).performClick();
        // An empty nickname is refused with a toast.
        answer("");
        waitFor("empty nickname toast", () -> toasts().contains("昵称不能为空"));
        detail.findViewById(R.id.nick_name_layout).performClick();
        // Thirteen characters exceed the range the toast names, so this nickname is refused too.
        answer("一二三四五六七八九十甲乙丙");
        waitFor("13-character nickname refused", () -> toasts().contains("昵称长度为1到10个字符"));
        detail.findViewById(R.id.nick_name_layout).performClick();
        answer("骑行达人");
        waitFor("nickname saved", () -> toasts().contains("昵称修改成功") && texts(detail).contains("骑行达人"));

        detail.findViewById(R.id.sex_layout).performClick();
        // Row 1 of the gender list is the one expected to show as 女.
        pick(1);
        waitFor("gender saved", () -> toasts().contains("性别修改成功") && texts(detail).contains("女"));

        detail.findViewById(R.id.head_icon_layout).performClick();
        // Row 1 of the avatar dialog opens the gallery with ACTION_GET_CONTENT.
        pick(1);
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = new File(detail.getCacheDir(), "gallery-photo.jpg");
        // A small file in the cache directory serves as the picked photo; its URI must reach the
        // crop screen unchanged.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        assertEquals(Uri.fromFile(photo), crop.getData());
        // The crop screen's answer: the square image written to the output it was given.
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] cropped = {(byte) 0xFF, (byte) 0xD8, 9, 8, 7, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(output.getPath()).toPath(), cropped);
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        waitFor("avatar uploaded", () -> toasts().contains("头像更新成功"));
        // Fetching the avatar URL the server now reports and comparing bytes shows that the
        // cropped file was uploaded as it is.
        String url = RKServices.getUserService().getUserDetail(detail, DataSource.SERVER).toBlocking().first().getHeadimgUrl();
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(Arrays.equals(cropped, in.readAllBytes()));
        }

        detail.finish();
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        waitFor("profile tab shows the new nickname", () -> texts(main).contains("骑行达人"));
    }

    @Test
    public void logOut() {
        app.login("13800000001");
        Activity main = AppHarness.launch();
        waitFor("garage shows the bike", () -> texts(main).toString().contains("B180600001"));
        UserDetailActivity detail = userDetail(main);
        detail.findViewById(R.id.logout_layout).performClick();
        // Logging out asks for confirmation first; the negative button cancels and keeps the
        // account.
        waitFor("confirm dialog", () -> dialogTexts().contains("确定退出当前账号吗？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertNotNull("cancel keeps the account", RealmManager.queryUser(detail));
        detail.findViewById(R.id.logout_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(detail.isFinishing());
        assertNull(RealmManager.queryUser(detail));
        assertNull(WisdomFennonorApplication.getCurrentUeInfo(detail));

        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_CANCELED, null);
        waitFor("profile logged out", () -> texts(main).contains("未登录"));
        main.findViewById(R.id.user_info_layout).performClick();
        // With nobody signed in, tapping the profile opens the login gate again; open fails the
        // test if it does not.
        open(main, UserLoginActivity.class);
        tab(main, 0);
        // The garage counts as empty only when no text holds the serial and EmptyFragment, inside
        // the realtabcontent fragment, is visible.
        waitFor("garage empty", () -> !texts(main).toString().contains("B180600001")
                && ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.realtabcontent)
                .getChildFragmentManager().findFragmentByTag("EmptyFragment").isVisible());
    }

    @Test
    public void changePassword() {
        app.login("13800000002");
        Activity main = AppHarness.launch();
        tab(main, 2);
        main.findViewById(R.id.pwd_layout).performClick();
        SetPwdActivity set = open(main, SetPwdActivity.class);
        type(set, R.id.newPwd, "pw2468");
        type(set, R.id.confirmPwd, "pw2469");
        set.findViewById(R.id.pwd_change).performClick();
        // Differing new and confirmed passwords raise a toast before the original password is
        // checked.
        waitFor("mismatch toast", () -> toasts().contains("两次输入的密码不一致"));
        type(set, R.id.confirmPwd, "pw2468");
        set.findViewById(R.id.pwd_change).performClick();
        // With the original password still empty, the change is refused and the screen stays open.
        waitFor("original password refused", () -> toasts().contains("原密码错误") && !set.isFinishing());
        type(set, R.id.originalPwd, "123456");
        set.findViewById(R.id.pwd_change).performClick();
        waitFor("password set", () -> toasts().contains("密码设置成功") && set.isFinishing());
        // Signing in with the new password yields a non-empty token, showing the server stored it.
        assertTrue(RKServices.getUserService().getAuthToken(set, "13800000002", "pw2468").toBlocking().first().getToken().length() > 0);
    }

    @Test
    public void realNameVerification() {
        app.login("13800000003");
        Activity main = AppHarness.launch();
        UserDetailActivity detail = userDetail(main);
        // The account starts unverified.
        waitFor("not verified yet", () -> texts(detail).contains("未认证"));
        detail.findViewById(R.id.real_name_layout).performClick();
        RealNameActivity real = open(detail, RealNameActivity.class);
        Intent realIntent = lastIntent;
        type(real, R.id.realNameEditText, "张三");
        // The refused and the accepted numbers differ only in their last character.
        type(real, R.id.idCardEditText, "110105194912310021");
        submit(real);
        waitFor("invalid id dialog", () -> dialogTexts().contains("请输入合法的身份证号"));
        type(real, R.id.idCardEditText, "11010519491231002X");
        submit(real);
        waitFor("submitted", () -> dialogTexts().contains("成功提交实名信息"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(real.isFinishing());
        // The detail screen receives the real-name screen's result and then shows the account as
        // verified.
        shadowOf(detail).receiveResult(realIntent, Activity.RESULT_CANCELED, null);
        waitFor("verified", () -> texts(detail).contains("已认证"));
    }

    // ---- helpers ----

    /** Types the number, asks for the code the server stand-in issues, checks the empty code, then sends it. */
    private void verifyPhone(MobileCheckActivity check, String phone) {
        // The code is taken from the server's store once the get-code button is disabled, after an
        // empty-code check.
        type(check, R.id.mobileNum, phone);
        check.findViewById(R.id.getVeriCode).performClick();
        waitFor("code sent", () -> app.server.store().lastCode(phone) != null && !check.findViewById(R.id.getVeriCode).isEnabled());
        check.findViewById(R.id.checkBtn).performClick();
        waitFor("empty code toast", () -> toasts().contains("请输入验证码"));
        type(check, R.id.vericode, app.server.store().lastCode(phone));
        check.findViewById(R.id.checkBtn).performClick();
    }

    private UserDetailActivity userDetail(Activity main) {
        tab(main, 2);
        main.findViewById(R.id.user_info_layout).performClick();
        UserDetailActivity detail = open(main, UserDetailActivity.class);
        // Keeps the intent so main can later receive the detail screen's result.
        detailIntent = lastIntent;
        return detail;
    }

    private static void submit(RealNameActivity real) {
        // The submit button is found by its label among the touchable views; no button labelled 提交
        // fails the test.
        for (View v : real.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && "提交".contentEquals(((Button) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no submit button");
    }

    /** Types into the input dialog shown last and presses its positive button. */
    private static void answer(String text) {
        // Idles first so the dialog the click opened is shown before it is read as the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Taps a row of the list dialog shown last. */
    private static void pick(int index) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt(index) is the row's view, so the index must fall among the rows already laid
        // out.
        list.performItemClick(list.getChildAt(index), index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login gate as the profile tab opens it when nobody is signed in. */
    private UserLoginActivity hub() {
        Activity main = AppHarness.launch();
        tab(main, 2);
        main.findViewById(R.id.user_info_layout).performClick();
        return open(main, UserLoginActivity.class);
    }

    /** The WeChat button, then the sign-in stand-in's screen: the identity typed and the button pressed. */
    private void weChat(UserLoginActivity hub, String openId, String nickname, String button) {
        // The sign-in screen's first text field takes the open id and the second the nickname, by
        // the order getTouchables gives them.
        hub.findViewById(R.id.wxLogin).performClick();
        WeChatLoginActivity sdk = open(hub, WeChatLoginActivity.class);
        List<EditText> fields = new ArrayList<>();
        for (View v : sdk.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                fields.add((EditText) v);
            }
        }
        fields.get(0).setText(openId);
        fields.get(1).setText(nickname);
        // The button is found by its exact text; the sign-in screen must finish at once when it is
        // pressed.
        AppHarness.viewWithText(sdk.getWindow().getDecorView(), button).performClick();
        assertTrue(sdk.isFinishing());
        hand(hub, sdk);
    }

    private PhoneNumberLoginActivity phoneLogin(UserLoginActivity hub) {
        hub.findViewById(R.id.loginLayout).performClick();
        return open(hub, PhoneNumberLoginActivity.class);
    }

    /** Hands the finished child's result back to the activity that started it. */
    private void hand(Activity parent, Activity child) {
        // Uses lastIntent, so it must run before another open or await replaces it.
        shadowOf(parent).receiveResult(lastIntent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** As open, once the activity answering a server call has started it. */
    private <T extends Activity> T await(Activity from, Class<T> type) {
        // An array lets the lambda set the intent it finds. Each round drains the started intents,
        // discarding those of other classes, until the wanted one appears or waitFor runs out.
        Intent[] found = new Intent[1];
        waitFor(type.getSimpleName() + " started", () -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                found[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        lastIntent = found[0];
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    /**
     * Drains started intents, discarding any of other classes, until one for the wanted type is
     * found. Unlike await it does not wait, so the activity must already have been started.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !type.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(type.getSimpleName() + " started", intent);
        lastIntent = intent;
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        // Idles so the chosen tab's content is attached before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static List<String> texts(Activity activity) {
        return AppHarness.visibleTexts(activity.getWindow().getDecorView());
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Empty when no dialog exists or the latest one was dismissed.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>()
                : AppHarness.visibleTexts(dialog.getWindow().getDecorView());
    }

    /**
     * Allows 15 s of real time; each round runs the looper for 30 ms and records toasts, and a
     * failure message lists the toasts seen and the shown dialog's texts.
     */
    private static void waitFor(String what, BooleanSupplier done) {
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            AppHarness.run(30);
            toasts();
        }
        assertTrue(what + "; toasts " + toasts() + ", dialog " + dialogTexts(), done.getAsBoolean());
    }

    /** The SuperToasts shown or waiting (ToastUtil shows them through SuperToast's own queue). */
    @SuppressWarnings("unchecked")
    private static Collection<Object> toastQueue() throws ReflectiveOperationException {
        // Reaches SuperToast's private singleton and its mQueue field by reflection.
        Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
        Method instance = manager.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field queue = manager.getDeclaredField("mQueue");
        queue.setAccessible(true);
        return (Collection<Object>) queue.get(instance.invoke(null));
    }

    /** Every toast text seen since the test began (each stays queued for seconds of looper time). */
    private static List<String> toasts() {
        try {
            for (Object toast : toastQueue().toArray()) {
                // Each text is added once, in the order first seen; SEEN is returned itself, not a
                // copy.
                String text = String.valueOf(toast.getClass().getMethod("getText").invoke(toast));
                if (!SEEN.contains(text)) {
                    SEEN.add(text);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return SEEN;
    }
}
