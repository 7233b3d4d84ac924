/*
 * Robolectric tests drive the settings screens through the real activities: the voice switch, the
 * sign-in redirect when no user is stored, the about screen's version text, update dialog and
 * rating link, and the crash report screen. Each test gets a fresh AppHarness in setUp and stops
 * it in tearDown. Tests reach a screen by clicking a view and then building the started activity
 * from the intent the shadow application recorded, which next picks out. Background work is
 * advanced with AppHarness.run and polled by until, which gives up after 100 rounds.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.AboutActivity;
import com.fennonor.car.activity.BugReportActivity;
import com.fennonor.car.activity.MySettingActivity;
import com.fennonor.car.activity.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** The voice readout switch, about with the update check, the crash report screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Harness created anew in setUp; the about tests add releases to its server store.
     */
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void theVoiceSwitchIsKeptAcrossRestartsOfTheScreen() {
        // Signs in first, because a settings click without a stored user opens the login screen
        // instead, as the second test shows.
        app.login("13800000001");
        Activity main = profileTab();
        main.findViewById(R.id.set_layout).performClick();
        // The same intent builds every new settings screen, so the checked state each one shows
        // can only come from what an earlier screen stored.
        Intent intent = next(MySettingActivity.class);
        CompoundButton speech = speechSwitch(intent);
        // Starts unchecked; each click flips the stored value, so the next fresh screen reads
        // checked, and after the second click unchecked again.
        assertFalse(speech.isChecked());
        speech.performClick();

        CompoundButton again = speechSwitch(intent);
        assertTrue(again.isChecked());
        again.performClick();
        CompoundButton third = speechSwitch(intent);
        assertFalse(third.isChecked());
    }

    @Test
    public void settingsWhenSignedOutOpenTheLoginInstead() {
        // the local store outlives a test in the sandbox (AppHarness does not clear it): sign out
        RealmManager.deleteToken(AppHarness.context());
        // With both token and user removed, profileTab launches the main screen with nobody signed
        // in.
        RealmManager.deleteUser(AppHarness.context());
        Activity main = profileTab();
        // Drops the intents recorded while the main screen launched, so next sees only what the
        // click starts and the final assertNull proves nothing else followed the login screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(R.id.set_layout).performClick();
        assertNotNull(next(UserLoginActivity.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndLinksToTheMarket() {
        Activity main = profileTab();
        main.findViewById(R.id.about_layout).performClick();
        // The about screen is built from the intent the click produced, with earlier starts of the
        // main screen passed over by next.
        Activity about = Robolectric.buildActivity(AboutActivity.class, next(AboutActivity.class)).setup().get();
        TextView update = about.findViewById(R.id.version);
        // The version view's text is read only once the view is shown, which until polls for.
        until(() -> update.isShown());
        assertEquals("V4.3.1 (build 20181102)", text(about, R.id.version_textView));
        // the server's newest release is the installed one
        assertEquals("已是最新版本", update.getText().toString());
        // No dialog appears while nothing newer is known.
        assertNull(ShadowDialog.getLatestDialog());

        // After a newer release is published in the harness server, clicking the version view's
        // parent runs the check again and finds it.
        app.server.store().release("4.4.0", "20190301", "http://download.example/app-4.4.0.apk", "修复消息推送问题");
        ((View) update.getParent()).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("V4.4.0 (build 20190301)", update.getText().toString());
        // A newer release changes the text to its name and build and colours it orange.
        assertEquals(about.getResources().getColor(R.color.orange), update.getCurrentTextColor());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", dialog.getTitleView().getText().toString());
        assertEquals("修复消息推送问题", dialog.getContentView().getText().toString());
        // Confirming the dialog starts an ACTION_VIEW intent for the release's download address.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://download.example/app-4.4.0.apk", download.getDataString());

        ((View) AppHarness.viewWithText(about.getWindow().getDecorView(), "去评分").getParent()).performClick();
        // The rating row is found by its label and clicked through its parent; its intent opens
        // the market details page for this app's own package name.
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + about.getPackageName(), rate.getDataString());
    }

    @Test
    public void aReleaseWithAnotherNameButAnOlderBuildIsNotOffered() {
        // The name 5.0.0 is higher than the installed 4.3.1, but build 20180101 is older than
        // 20181102, so the screen must still report the current version as newest.
        app.server.store().release("5.0.0", "20180101", "http://download.example/app-5.0.0.apk", "旧版本");
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView update = about.findViewById(R.id.version);
        until(() -> update.isShown());
        assertEquals("已是最新版本", update.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** An exception thrown on the main thread opens the crash screen with its trace. */
    @Test
    public void theCrashReportShowsTheStackTraceAndMailsIt() {
        // Launches the app so that the default uncaught exception handler called below is the one
        // in place once the app is running.
        AppHarness.launch();
        IllegalStateException crash = new IllegalStateException("车辆状态读取失败");
        new Handler(Looper.getMainLooper()).post(() -> {
            throw crash;
        });
        try {
            // Running the looper rethrows the posted exception out of idle.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (IllegalStateException uncaught) {
            // Robolectric hands the main thread's uncaught exception here; Android's runtime gives
            // it to the default handler.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), uncaught);
        }
        // The expected trace comes from the same exception object, so the report must end with
        // exactly this text.
        String trace = Log.getStackTraceString(crash);
        Intent intent = next(BugReportActivity.class);
        // The report screen must be started with FLAG_ACTIVITY_NEW_TASK; the bit is tested with a
        // mask.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity report = Robolectric.buildActivity(BugReportActivity.class, intent).setup().get();
        String shown = text(report, R.id.report_text);
        // The report opens with the app name and version, contains the package line and ends with
        // the trace.
        assertTrue(shown, shown.startsWith("非常抱歉，车精灵 4.3.1 运行发生了异常,"));
        assertTrue(shown, shown.contains("Package:com.rk.car\n"));
        assertTrue(shown, shown.endsWith(trace));

        // Sending starts an ACTION_SEND intent typed message/rfc822, with the versioned subject
        // and the trace at the end of the body, then finishes the report screen.
        report.findViewById(R.id.send_report).performClick();
        Intent mail = shadowOf(report).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("车精灵 4.3.1 exception report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(trace));
        assertTrue(report.isFinishing());
    }

    /** The voice switch of a new settings screen. */
    private static CompoundButton speechSwitch(Intent intent) {
        // setup() runs create, start and resume, so the switch shows what the screen loads when it
        // is created.
        return (CompoundButton) Robolectric.buildActivity(MySettingActivity.class, intent).setup().get().findViewById(R.id.speechSwitch);
    }

    private Activity profileTab() {
        // Launches the main screen, runs queued work, selects the tab at index 2 and runs again so
        // that tab's views exist before callers click them.
        Activity main = AppHarness.launch();
        AppHarness.run(300);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        return main;
    }

    /** The intent of the next started activity of that class (others started before it are passed over). */
    private static Intent next(Class<? extends Activity> type) {
        Intent intent;
        do {
            // Each call consumes one recorded intent, so skipped intents are gone for later calls;
            // the assert fails once the queue empties without a match.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("not started: " + type.getSimpleName(), intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }


    private static void until(BooleanSupplier condition) {
        // Checks the condition before each of up to 100 rounds of AppHarness.run(100); the final
        // assert checks once more, so a condition met in the last round still passes.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHarness.run(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
