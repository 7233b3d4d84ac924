/*
 * Drives the message screens and push handling end to end under Robolectric. Each test signs a
 * rider in, opens activities by clicking and then following the intents they start, and polls with
 * until() while the harness runs so that asynchronous loads can finish. Lists are read back as the
 * visible texts of their laid-out rows. Toasts are read by reflection from SuperToast's queue, and
 * spoken lines from Robolectric's log for the SpeechSynthesizer tag. Pushes are sent as JPush
 * broadcasts and drained by idling the main looper, and the server's message list, fetched
 * blocking, shows what a delete did on the server side.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.model.MsgBean;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.AlarmMsgActivity;
import com.fennonor.car.activity.FaultMsgActivity;
import com.fennonor.car.activity.MySettingActivity;
import com.fennonor.car.activity.SystemMsgActivity;
import com.fennonor.car.activity.UserMsgActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

/** The message centre, and pushes fetched, listed and read aloud. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * The account every signed-in test uses; its messages on the server are what the centre and
     * the lists are checked against.
     */
    private static final String RIDER = "13800000001";
    /**
     * Started fresh in setUp and stopped in tearDown; its server field gives direct access to the
     * server's store for adding messages.
     */
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
        // the local store outlives a test in the sandbox (AppHarness does not clear it): no messages kept
        RealmManager.deleteUserMsgList(AppHarness.context());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * The three kinds' lists hold 2 system, 1 fault and 2 alarm rows, 5 messages in all; the
     * centre's summary shows only the newest of each kind.
     */
    @Test
    public void messageCentreListsTheMessagesByTypeAndDeletesOneByLongPress() {
        app.login(RIDER);
        Activity main = AppHarness.launch();
        // The button is looked up through shown(), which skips hidden views with the same id;
        // waiting first lets the launcher finish building it.
        until(() -> shown(main.getWindow().getDecorView(), R.id.msgBtn) != null);
        shown(main.getWindow().getDecorView(), R.id.msgBtn).performClick();
        Activity centre = open(UserMsgActivity.class);
        // Waits for the fault text because the summary loads asynchronously; reading it earlier
        // could miss a kind.
        until(() -> texts(centre).contains("控制器通讯故障"));
        String summary = texts(centre);
        // newest of each kind: the shock alarm (3 days), the fault (4 days), the notice (1 day)
        assertTrue(summary, summary.contains("告警消息, 3天前, 您的车辆 B180600001 发生震动，请注意车辆安全。"));
        assertTrue(summary, summary.contains("故障消息, 4天前, 车辆 B180600001 控制器通讯故障，请到门店检修。"));
        assertTrue(summary, summary.contains("系统消息, 1天前, 您的车辆 B180600001 已完成本月体检，状态良好。"));

        // The centre is still clicked after the system list was opened, because open() builds each
        // started activity separately and the centre's views stay in hand.
        centre.findViewById(R.id.sysMsgLayout).performClick();
        Activity system = open(SystemMsgActivity.class);
        until(() -> rows(system).size() == 2);
        assertEquals("[温馨提示, 1天前, 您的车辆 B180600001 已完成本月体检，状态良好。]", rows(system).get(0));
        assertTrue(rows(system).get(1).contains("春季骑行活动开始啦"));
        centre.findViewById(R.id.faultMsgLayout).performClick();
        Activity fault = open(FaultMsgActivity.class);
        until(() -> rows(fault).size() == 1);
        assertTrue(rows(fault).get(0).startsWith("[故障提醒, 4天前"));

        centre.findViewById(R.id.alarmMsgLayout).performClick();
        Activity alarm = open(AlarmMsgActivity.class);
        until(() -> rows(alarm).size() == 2);
        assertTrue(rows(alarm).get(0).startsWith("[震动报警, 3天前"));
        assertTrue(rows(alarm).get(1).startsWith("[低电量报警, 5天前"));

        // Long-presses the newest alarm and picks the first menu item; both the row drop and the
        // toast must appear before the remaining row is checked.
        pick(longPressRow(alarm, 0), 0);
        until(() -> rows(alarm).size() == 1 && toasts().contains("删除成功"));
        assertTrue(rows(alarm).get(0).startsWith("[低电量报警"));
        // Five messages were listed across the kinds, and the server now holds 4, so the delete
        // reached the server and not only the local list.
        assertEquals(4, serverMessages().size());
    }

    @Test
    public void deletingAMessageAlreadyDeletedElsewhereSaysItIsGone() {
        app.login(RIDER);
        // Index 2 of the server's list is taken as the shock alarm; the type check guards that
        // assumption against a change in the seeded order.
        MsgBean shock = serverMessages().get(2);
        assertEquals(1, shock.getMessageType());
        Activity alarm = Robolectric.buildActivity(AlarmMsgActivity.class,
                new Intent(AppHarness.context(), AlarmMsgActivity.class)).setup().get();
        until(() -> rows(alarm).size() == 2);
        // the same account deletes the shock alarm from another phone
        RKServices.getUserService().deleteUserMsg(AppHarness.context(), String.valueOf(shock.getId())).toBlocking().first();

        pick(longPressRow(alarm, 0), 0);
        until(() -> toasts().contains("消息不存在"));
        // The failed delete leaves both rows in place.
        assertEquals(2, rows(alarm).size());
    }

    /**
     * Only the push received while the voice switch is on is spoken, yet both are cached; opening
     * a notification leads to the centre and then the alarm list, and viewing it clears the badge.
     */
    @Test
    public void aPushIsFetchedListedAndReadAloudOnlyWithTheVoiceSwitchOn() {
        app.login(RIDER);
        Activity main = AppHarness.launch();
        until(() -> shown(main.getWindow().getDecorView(), R.id.msgBtn) != null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(100);
        // The badge is found through the visible message button's parent, since the same ids also
        // exist in hidden layers.
        View badge = ((View) shown(main.getWindow().getDecorView(), R.id.msgBtn).getParent()).findViewById(R.id.msgBadge);
        assertFalse(badge.isShown());
        main.findViewById(R.id.set_layout).performClick();
        Activity settings = open(MySettingActivity.class);
        // This first click turns reading aloud on, as the spoken check below shows; the second
        // click further down turns it off.
        settings.findViewById(R.id.speechSwitch).performClick();

        // The message is put on the server before the push, so the fetch that follows the push can
        // find it; the cache is then polled for it.
        app.server.store().message(RIDER, 2, "您的车辆 B180600001 已越界（电子围栏）");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"content\":\"您的车辆 B180600001 已越界（电子围栏）\"}");
        // Checked right after push() with no polling; the spoken text lacks the full-width
        // brackets of the pushed content.
        assertEquals(List.of("speak: 您的车辆 B180600001 已越界电子围栏"), spoken());
        assertTrue(badge.isShown());
        until(() -> cached().contains("已越界（电子围栏）"));

        settings.findViewById(R.id.speechSwitch).performClick();
        app.server.store().message(RIDER, 4, "您的车辆 B180600001 已断电");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"content\":\"您的车辆 B180600001 已断电\"}");
        // Still one spoken line: the second push is not read with the switch off, but it is still
        // cached below.
        assertEquals(1, spoken().size());
        until(() -> cached().contains("已断电"));

        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"content\":\"您的车辆 B180600001 已断电\"}");
        Activity centre = open(UserMsgActivity.class);
        until(() -> texts(centre).contains("刚刚"));
        // The badge stays on after the centre opens and goes off only once the alarm list has been
        // viewed.
        assertTrue(badge.isShown());
        centre.findViewById(R.id.alarmMsgLayout).performClick();
        Activity alarm = open(AlarmMsgActivity.class);
        // count() reads the adapter rather than the laid-out rows; 2 seeded alarms plus the 2
        // pushed ones make 4.
        until(() -> count(alarm) == 4);
        String rows = rows(alarm).toString();
        assertTrue(rows, rows.contains("[断电报警, 刚刚, 您的车辆 B180600001 已断电]"));
        assertTrue(rows, rows.contains("[越界报警, 刚刚, 您的车辆 B180600001 已越界（电子围栏）]"));
        assertFalse(badge.isShown());
    }

    @Test
    public void aPushWhoseExtraIsNotJsonIsListedButNotRead() {
        app.login(RIDER);
        Activity settings = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        settings.findViewById(R.id.speechSwitch).performClick();
        app.server.store().message(RIDER, 5, "车辆 B180600001 电机故障");
        // The extra is plain text, not JSON, so nothing is read aloud even with the switch on,
        // while the message still reaches the cache.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "电机故障");
        until(() -> cached().contains("电机故障"));
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void openingANotificationWhenSignedOutOpensNothing() {
        // signed out, as after a fresh install
        RealmManager.deleteToken(AppHarness.context());
        RealmManager.deleteUser(AppHarness.context());
        AppHarness.launch();
        // Drops the starts made by the launch itself, so only a start caused by the push could be
        // seen below.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "");
        // Gives any delayed start time to happen before the check.
        AppHarness.run(300);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Sends the JPush broadcast as the push service does, to the app's category. */
    private static void push(String action, String extra) {
        // Uses a fixed notification id of 7. Idling the main looper after sending runs the
        // broadcast's receivers before push() returns, so callers can assert at once.
        Bundle extras = new Bundle();
        extras.putInt(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
        extras.putString(JPushInterface.EXTRA_EXTRA, extra);
        Intent intent = new Intent(action).addCategory(AppHarness.context().getPackageName()).putExtras(extras);
        AppHarness.context().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects each message logged under the SpeechSynthesizer tag, in log order; an empty list
     * means nothing was spoken.
     */
    private static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            texts.add(item.msg);
        }
        return texts;
    }

    /**
     * Blocks until the server source emits once and returns its data5 list; it reads the server's
     * side and not the app's cache, so it reflects deletes made there.
     */
    private List<MsgBean> serverMessages() {
        return RKServices.getUserService().getMessage(AppHarness.context(), DataSource.SERVER).toBlocking().first().getData5();
    }

    /** The messages the app keeps for the signed-in user, as text. */
    private static String cached() {
        // A null data list yields an empty string; each message becomes one line of its type and
        // content.
        List<MsgBean> list = RKServices.getUserService().getMessage(AppHarness.context(), DataSource.CACHE).toBlocking().first().getData5();
        StringBuilder text = new StringBuilder();
        for (MsgBean msg : list == null ? new ArrayList<MsgBean>() : list) {
            text.append(msg.getMessageType()).append(' ').append(msg.getContent()).append('\n');
        }
        return text.toString();
    }

    /** The next started activity of that class (others started before it are passed over), set up. */
    private static <T extends Activity> T open(Class<T> type) {
        // Polls up to 50 times. When no intent has been started, it runs the harness for 100 and
        // tries again; an intent for another class is consumed and dropped. Reaching the limit
        // fails with the class name.
        for (int i = 0; i < 50; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                AppHarness.run(100);
            } else if (type.getName().equals(intent.getComponent().getClassName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** The texts of the SuperToasts shown or waiting (ToastUtil shows them through SuperToast's own queue). */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        try {
            // The manager is loaded by name, and its singleton is reached through getInstance
            // called with a null target, which works because that method is static.
            Class<?> manager = Class.forName("com.github.johnpersano.supertoasts.ManagerSuperToast");
            Method instance = manager.getDeclaredMethod("getInstance");
            instance.setAccessible(true);
            Field queue = manager.getDeclaredField("mQueue");
            queue.setAccessible(true);
            // toArray copies the queue, so the loop runs over a snapshot; any reflection failure
            // is rethrown as IllegalStateException.
            for (Object toast : ((Collection<?>) queue.get(instance.invoke(null))).toArray()) {
                texts.add(String.valueOf(toast.getClass().getMethod("getText").invoke(toast)));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return texts;
    }

    /**
     * The row at that adapter position must already be laid out, or findViewByPosition returns
     * null; the dialog returned is the latest one Robolectric recorded.
     */
    private static MaterialDialog longPressRow(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.getLayoutManager().findViewByPosition(index).performLongClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks the first two menu items before clicking, so a reordered menu fails here instead of
     * picking another action; item serves as both position and id.
     */
    private static void pick(MaterialDialog dialog, int item) {
        ListView items = dialog.getListView();
        assertEquals("删除", items.getAdapter().getItem(0).toString());
        assertEquals("多选", items.getAdapter().getItem(1).toString());
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
    }

    /** The number of messages listed (the list's last row is a blank footer). */
    private static int count(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Subtracts the footer row: an adapter of 5 items means 4 messages, and no adapter yet
        // gives 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount() - 1;
    }

    /** The texts of each message row shown, in order. */
    private static List<String> rows(Activity activity) {
        // Runs the harness once so that pending layout is done. A missing or hidden list gives no
        // rows, and only laid-out children with a title view count, which leaves out the footer.
        AppHarness.run(0);
        List<String> rows = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        if (list == null || !list.isShown()) {
            return rows;
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.title) != null) {
                rows.add(AppHarness.visibleTexts(row).toString());
            }
        }
        return rows;
    }

    /** The view of that id that a person sees (the garage keeps hidden layers with the same ids). */
    private static View shown(View view, int id) {
        // Searches depth first in child order and returns the first match that is shown; a hidden
        // parent makes its children not shown, so whole hidden layers are passed over.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * All visible texts of the window as one string, for contains() checks.
     */
    private static String texts(Activity activity) {
        return AppHarness.visibleTexts(activity.getWindow().getDecorView()).toString();
    }

    /**
     * Checks up to 100 times, running the harness for 100 between checks, then asserts once more,
     * so it fails with "timed out" only if the condition is still false after the last run.
     */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppHarness.run(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
