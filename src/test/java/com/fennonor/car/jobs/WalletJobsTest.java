/*
 * Drives the app's wallet, recharge, deposit, refund, order and SIM top-up screens under
 * Robolectric against the in-process server that AppHarness starts, then checks both the screens
 * and the server's store. Each test starts with a fresh harness and a logged-in user, and it sets
 * account or vehicle fields in the store before the first screen is launched. `next` turns the
 * intent a screen started into the following activity. `until` polls a condition while advancing
 * the harness. `click`, `find` and `visible` work on the shown view tree. `account`, `orders`,
 * `storeField` and `newOrder` reach into `Store`, mostly by reflection.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.DepositBackActivity;
import com.fennonor.car.activity.MainActivity;
import com.fennonor.car.activity.MyBalanceActivity;
import com.fennonor.car.activity.MyWalletActivity;
import com.fennonor.car.activity.OrderDetailActivity;
import com.fennonor.car.activity.OrderListActivity;
import com.fennonor.car.activity.PayDepositActivity;
import com.fennonor.car.activity.RechargeActivity;
import com.fennonor.car.activity.SimChargeActivity;
import com.fennonor.car.widgets.FragmentTabHost;
import com.rk.car.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Wallet, recharge, deposit, refund, orders, SIM top-up, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /**
     * Both the login phone and the key `account()` uses to find this user's record in the store,
     * so the two always refer to the same account.
     */
    private static final String USER = "13800000001";
    /**
     * Replaced in every `setUp`, so no store state carries over from one test to the next.
     */
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
        // Logging in here lets every test go straight to screens that need a session.
        app.login(USER);
    }

    @After
    public void tearDown() {
        // Stops the harness built in `setUp`, even after a failed assertion, because JUnit runs
        // `@After` either way.
        app.stop();
    }

    /** Profile tab -> wallet (total, deposit state) -> balance (its three parts). */
    @Test
    public void walletAndBalanceShowTheServerAccount() {
        // Set before any screen opens, so the wallet's first server request already sees it; 86.5
        // is expected back as "86.50", two decimals.
        account().balance = 86.5;
        Activity wallet = openWallet();
        until(() -> "86.50".equals(text(wallet, R.id.balance)) && "未交".equals(text(wallet, R.id.depositStatus)));
        assertEquals("元", text(wallet, R.id.balanceUnit));

        // The balance screen splits the total into three figures; with only `balance` set, the
        // other two are expected to be zero.
        wallet.findViewById(R.id.walletLayout).performClick();
        Activity balance = next(wallet, MyBalanceActivity.class);
        until(() -> "86.50".equals(text(balance, R.id.totalBalanceText)));
        assertEquals("86.50", text(balance, R.id.balanceText));
        assertEquals("0.00", text(balance, R.id.unlockBalanceText));
        assertEquals("0.00", text(balance, R.id.virtualBalanceText));
    }

    /** Recharge: goods and promotions listed, 100 chosen (its promotion picked), Alipay order placed, unpaid. */
    @Test
    public void rechargePlacesAnUnpaidOrderAndTheBalanceStays() {
        account().balance = 20;
        Activity wallet = openWallet();
        until(() -> "20.00".equals(text(wallet, R.id.balance)));
        click(wallet, "充值");
        Activity recharge = next(wallet, RechargeActivity.class);
        until(() -> visible(recharge).contains("充值200元") && visible(recharge).contains("充200送30"));
        assertTrue(visible(recharge).containsAll(List.of("充值50元", "充值100元", "充100送10")));

        // Advances the harness before choosing goods, so the clicks land on the finished list.
        AppHarness.run(1000);
        click(recharge, "充值100元");
        click(recharge, "去支付");
        until(() -> orders().size() == 1);
        Store.PayOrder order = orders().get(0);
        assertEquals(100.0, order.orderAmount, 0);
        assertEquals(2, order.payChannelId);
        assertEquals("31", order.salesPromotionId);
        assertEquals("WAITING_PAYMENT", order.status);
        // After a further 300 of harness time, the recharge screen must still be open while its
        // order is unpaid.
        AppHarness.run(300);
        assertFalse(recharge.isFinishing());

        // Plays back a cancelled result from the recharge screen to the wallet. After 800 more,
        // the balance must still read the original 20.00, since nothing was paid.
        shadowOf(wallet).receiveResult(new Intent(wallet, RechargeActivity.class), Activity.RESULT_CANCELED, null);
        AppHarness.run(800);
        assertEquals("20.00", text(wallet, R.id.balance));
    }

    /** Recharge with another amount typed: it clears the chosen goods and is the amount ordered. */
    @Test
    public void rechargeOfATypedAmountOrdersThatAmount() {
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        until(() -> visible(recharge).contains("充值50元"));
        EditText amount = recharge.findViewById(R.id.balanceInputEditText);
        amount.setText("2.3");
        // Appending "1.5" to "2.3" would give "2.31.5", with two points; the assertion requires
        // the whole insertion to be dropped, not only the second point.
        amount.getText().append("1.5");   // pasted: a second point is refused
        assertEquals("2.3", amount.getText().toString());
        // Range 0 to 3 covers all three characters of "2.3", so the text becomes exactly "30".
        amount.getText().replace(0, 3, "30");   // typed over the whole amount: it is replaced
        assertEquals("30", amount.getText().toString());
        click(recharge, "去支付");
        until(() -> orders().size() == 1);
        // The goods-not-chosen dialog must not appear, because a typed amount counts as a choice.
        assertFalse(dialogTexts().contains("请选择充值金额"));
        assertEquals(30.0, orders().get(0).orderAmount, 0);
        assertEquals("WAITING_PAYMENT", orders().get(0).status);
    }

    /** Recharge paid at Alipay (a test-only PayTask) for the first goods shown (the dearest): the server verifies, answers unpaid. */
    @Test
    @Config(shadows = PaidPayTask.class)
    public void rechargePaidAtAlipayIsVerifiedByTheServer() {
        Activity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        until(() -> visible(recharge).contains("充值50元"));
        click(recharge, "去支付");
        until(() -> dialogTexts().contains("未查询到支付结果，订单未支付"));
        // No goods were clicked, so the order takes the goods preselected on the screen; the
        // balance stays 0 because the server reports the payment as not found.
        assertEquals(200.0, orders().get(0).orderAmount, 0);
        assertEquals(0, account().balance, 0);
    }

    /** Recharge by WeChat: WeChat's pay answer (a PayResp) reaches the answer screen; the server verifies, answers unpaid. */
    @Test
    public void rechargePaidAtWeChatIsVerifiedByTheServer() {
        Activity wallet = openWallet();
        click(wallet, "充值");
        Activity recharge = next(wallet, RechargeActivity.class);
        until(() -> visible(recharge).contains("充值50元"));
        click(recharge, "微信支付");
        click(recharge, "去支付");
        until(() -> orders().size() == 1);
        // Channel 3 is what the screen sends once WeChat is chosen, against 2 for the default in
        // the Alipay tests.
        assertEquals(3, orders().get(0).payChannelId);

        // Plays WeChat's callback into the app; the unpaid dialog then comes from the server's
        // check, not from WeChat.
        answerFromWeChat(orders().get(0));
        until(() -> dialogTexts().contains("未查询到支付结果，订单未支付"));
        assertEquals(0, account().balance, 0);
    }

    /** No deposit -> the deposit card opens the pay screen; Alipay order placed, unpaid. */
    @Test
    public void depositPaymentPlacesAnUnpaidDepositOrder() {
        Activity wallet = openWallet();
        until(() -> "未交".equals(text(wallet, R.id.depositStatus)));
        wallet.findViewById(R.id.depositLayout).performClick();
        Activity pay = next(wallet, PayDepositActivity.class);
        // The pay screen shows the deposit with two decimals ("299.00"), while the refund screen
        // shows "299.0".
        until(() -> "299.00".equals(text(pay, R.id.pdtext)));
        click(pay, "支付");
        until(() -> orders().size() == 1);
        assertEquals("租车押金", orders().get(0).productName);
        assertEquals("DEPOSIT", orders().get(0).trxType);
        assertEquals("WAITING_PAYMENT", orders().get(0).status);
        AppHarness.run(300);
        // Placing the order alone must not mark the deposit as paid in the store.
        assertEquals(0, account().securityMoney, 0);
    }

    /** Deposit by WeChat: the deposit order (channel 3); WeChat's answer reaches the screen, the server answers unpaid. */
    @Test
    public void depositPaidAtWeChatIsVerifiedByTheServer() {
        Activity wallet = openWallet();
        until(() -> "未交".equals(text(wallet, R.id.depositStatus)));
        wallet.findViewById(R.id.depositLayout).performClick();
        Activity pay = next(wallet, PayDepositActivity.class);
        until(() -> "299.00".equals(text(pay, R.id.pdtext)));
        click(pay, "微信支付");
        click(pay, "支付");
        until(() -> orders().size() == 1);
        assertEquals(3, orders().get(0).payChannelId);
        answerFromWeChat(orders().get(0));
        until(() -> dialogTexts().contains("未查询到支付结果，订单未支付"));
        assertEquals(0, account().securityMoney, 0);
    }

    /** A paid deposit opens the refund screen; cancel keeps it, confirm refunds it. */
    @Test
    public void depositRefundOnlyAfterConfirm() {
        // A non-zero deposit makes the wallet show the paid state and makes its card open the
        // refund screen instead of the pay screen.
        account().securityMoney = 299;
        Activity wallet = openWallet();
        until(() -> "已交".equals(text(wallet, R.id.depositStatus)));
        wallet.findViewById(R.id.depositLayout).performClick();
        Activity back = next(wallet, DepositBackActivity.class);
        until(() -> "299.0".equals(text(back, R.id.depositText)));

        click(back, "退还押金");
        assertTrue(dialogTexts().contains("退还押金后将无法使用车辆服务，确定退还押金吗？"));
        // The negative button must not refund; after 300 of harness time the store still holds
        // 299.
        latestDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        AppHarness.run(300);
        assertEquals(299, account().securityMoney, 0);

        click(back, "退还押金");
        // The positive button sends the refund; the store drops to 0 only after this.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        until(() -> dialogTexts().contains("押金退还成功，将在24小时内退款到账。"));
        assertEquals(0, account().securityMoney, 0);
        // Dismissing the success dialog is what finishes the refund screen.
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(back.isFinishing());

        // Plays back the refund screen's return to the wallet; the wallet must then re-read the
        // server and show the unpaid state.
        shadowOf(wallet).receiveResult(new Intent(wallet, DepositBackActivity.class), Activity.RESULT_CANCELED, null);
        until(() -> "未交".equals(text(wallet, R.id.depositStatus)));
    }

    /** Profile tab -> orders; the list leaves out orders waiting for payment; a row opens its detail. */
    @Test
    public void orderListAndDetail() throws Exception {
        // Orders are created straight in the store, with channel 2 or 3 and a kind, and given
        // statuses before the app is launched.
        Store.PayOrder waiting = newOrder("余额充值", 100, 2, "RECHARGE");
        Store.PayOrder paid = newOrder("余额充值", 50, 3, "RECHARGE");
        paid.status = "SUCCESS";
        Store.PayOrder closed = newOrder("流量包 1年 3GB", 30, 2, "SIM_CHARGE");
        closed.status = "CLOSED";

        Activity main = AppHarness.launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        main.findViewById(R.id.order_list_layout).performClick();
        Activity list = next(main, OrderListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // Three orders exist but only two rows are expected, because the waiting order is left
        // out.
        until(() -> rows.getChildCount() == 2);
        // Row 0 is the closed SIM order (created last), and row 1 is the paid recharge; each row
        // shows a fixed service label, a status, a product and the creation time.
        assertEquals(List.of("本地服务", "交易关闭", "流量包 1年 3GB", closed.createTime), visible(rows.getChildAt(0)));
        assertEquals(List.of("本地服务", "交易成功", "余额充值", paid.createTime), visible(rows.getChildAt(1)));
        // Checked by order number, since the waiting order shares its product name with the paid
        // one.
        assertFalse(visible(rows).contains(waiting.merchantOrderNo));

        rows.getChildAt(1).performClick();
        Activity detail = next(list, OrderDetailActivity.class);
        assertEquals("交易成功", text(detail, R.id.status));
        assertEquals("余额充值", text(detail, R.id.product));
        // Amount 50 is shown as "50.0元", and channel 3 is shown with the WeChat label.
        assertEquals("50.0元", text(detail, R.id.price));
        assertEquals("微信支付", text(detail, R.id.payType));
        assertEquals(paid.merchantOrderNo, text(detail, R.id.orderNo));
    }

    /** Garage menu -> SIM top-up; IMSI, time left, plans; the second plan ordered, Alipay unpaid. */
    @Test
    public void simTopUpFromTheMenuCreatesAnUnpaidOrder() {
        Activity main = AppHarness.launch();
        // `findViewById` can return null before the garage layout is in place, so the null check
        // comes first to keep the lambda from throwing.
        until(() -> main.findViewById(R.id.moreBtn) != null && main.findViewById(R.id.moreBtn).isShown());
        main.findViewById(R.id.moreBtn).performClick();
        AppHarness.run(300);
        main.findViewById(R.id.menu_3).performClick();
        Activity sim = next(main, SimChargeActivity.class);
        // Waits for both the device IMSI and the last plan, so the plan list has loaded before it
        // is read.
        until(() -> "460040000000001".equals(text(sim, R.id.sim)) && visible(sim).contains("流量包 2年 6GB"));
        assertTrue(visible(sim).contains("流量包 1年 3GB"));
        assertTrue(visible(sim).containsAll(List.of("支付宝支付", "微信支付")));
        // Accepts either 11 or 12 months left.
        assertTrue(text(sim, R.id.date).matches("1[12]个月"));

        click(sim, "流量包 2年 6GB");
        click(sim, "去支付");
        // Without the `PaidPayTask` shadow, the Alipay attempt ends in this cancellation dialog,
        // and the order stays unpaid.
        until(() -> dialogTexts().contains("用户中途取消"));
        assertEquals(1, orders().size());
        assertEquals(55.0, orders().get(0).orderAmount, 0);
        assertEquals("WAITING_PAYMENT", orders().get(0).status);
    }

    /** SIM top-up by WeChat: a WeChat order (channel 3); WeChat's answer reaches the screen, the server answers unpaid. */
    @Test
    public void simTopUpPaidAtWeChatIsVerifiedByTheServer() {
        Activity main = AppHarness.launch();
        until(() -> main.findViewById(R.id.moreBtn) != null && main.findViewById(R.id.moreBtn).isShown());
        main.findViewById(R.id.moreBtn).performClick();
        AppHarness.run(300);
        main.findViewById(R.id.menu_3).performClick();
        Activity sim = next(main, SimChargeActivity.class);
        until(() -> visible(sim).contains("流量包 1年 3GB"));
        click(sim, "微信支付");
        click(sim, "流量包 1年 3GB");
        click(sim, "去支付");
        // The SIM order is placed first and takes its pay channel with the pay call that follows.
        until(() -> orders().size() == 1 && orders().get(0).payChannelId != 0);
        // Choosing WeChat before the plan must still carry through to the pay call.
        assertEquals(3, orders().get(0).payChannelId);
        assertEquals("SIM_CHARGE", orders().get(0).trxType);
        answerFromWeChat(orders().get(0));
        until(() -> dialogTexts().contains("未查询到支付结果，订单未支付"));
        assertEquals("WAITING_PAYMENT", orders().get(0).status);
    }

    /** SIM top-up from the expiry banner (SIM ends in 10 days); mistakes: no plan to choose, no IMSI. */
    @Test
    public void simTopUpFromTheExpiryBannerAndItsChecks() throws Exception {
        // `get()` throws if the store has no vehicle with this serial number.
        Store.Vehicle bike = app.server.store().vehicles().stream().filter(v -> v.sn.equals("B180600001")).findFirst().get();
        // Ten days ahead of today, written as an ISO date string, so the garage shows the expiry
        // banner.
        bike.expireDate = LocalDate.now().plusDays(10).toString();
        ((com.google.gson.JsonArray) storeField("simProducts")).remove(1);
        ((com.google.gson.JsonArray) storeField("simProducts")).remove(0);
        Activity main = AppHarness.launch();
        until(() -> main.findViewById(R.id.noteSimRechargeLayout) != null && main.findViewById(R.id.noteSimRechargeLayout).isShown());
        main.findViewById(R.id.noteSimRechargeLayout).performClick();
        Activity sim = next(main, SimChargeActivity.class);
        until(() -> "460040000000001".equals(text(sim, R.id.sim)));
        // Accepts 9 or 10 days for the 10-day expiry set above.
        assertTrue(text(sim, R.id.date).matches("(9|10)天"));
        AppHarness.run(300);
        // Both leading product entries were removed above, so pressing pay without a plan must
        // bring up the pick-a-product dialog.
        click(sim, "去支付");
        assertTrue(dialogTexts().contains("请选择充值产品"));

        // Clearing the IMSI in the store affects only screens built after this; a new screen is
        // built straight away and given 500 of harness time to load.
        bike.imsi = null;
        Activity noImsi = Robolectric.buildActivity(SimChargeActivity.class).setup().get();
        AppHarness.run(500);
        click(noImsi, "去支付");
        assertTrue(dialogTexts().contains("尚未获取待充值设备服务信息，请退出当前界面重新进入重试！"));
        // Neither refused attempt may leave an order in the store.
        assertTrue(orders().isEmpty());
    }

    /** A test-only Alipay that reports the payment as made. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Replaces the real payV2 under Robolectric, so no Alipay code or network runs; the result
         * body is an empty JSON object.
         */
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            return result;
        }
    }

    /**
     * WeChat answers as its SDK sends: the PayResp in an intent to the app's own package's
     * ".wxapi.WXPayEntryActivity", which must resolve to a screen of the app.
     */
    private static void answerFromWeChat(Store.PayOrder order) {
        PayResp resp = new PayResp();
        // An OK error code is what lets the answer screen pass the result on to the server check.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // Derived from the order number, so order number N gives "prepay-N".
        resp.prepayId = "prepay-" + order.merchantOrderNo;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppHarness.context().getPackageName();
        // Built from the app's package, as `<package>.wxapi.WXPayEntryActivity`; the assertions
        // below require the manifest to map this name to `WXPayEntryActivity`.
        args.targetClassName = args.targetPkgName + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The token marks the bundle as a WeChat message, as the SDK's own sender does.
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        assertTrue(MMessageActV2.send(AppHarness.context(), args));
        // The SDK starts the activity from the application context, so the intent is read from the
        // application's shadow, not from an activity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo screen = AppHarness.context().getPackageManager().resolveActivity(answer, 0);
        assertNotNull("no screen for " + answer.getComponent(), screen);
        assertEquals(WXPayEntryActivity.class.getName(), screen.activityInfo.name);
        // The activity is built from the captured intent so that it receives the same bundle; it
        // must finish as soon as it has handled the response.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
    }

    /**
     * Tab 2 is the profile tab; the 300 of harness time lets its content attach before the wallet
     * row is clicked.
     */
    private Activity openWallet() {
        Activity main = AppHarness.launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        AppHarness.run(300);
        main.findViewById(R.id.wallet_layout).performClick();
        return next(main, MyWalletActivity.class);
    }

    /**
     * Intents are consumed in start order and non-matching ones are thrown away, so a later call
     * on the same activity cannot see them. The matching one is built into a set-up activity; if
     * none matches, an `AssertionError` is thrown.
     */
    private static Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /**
     * Runs at most 50 rounds of `AppHarness.run(100)`, with no run at all if the condition already
     * holds. The final assertion evaluates the condition once more after the loop.
     */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppHarness.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Requires the id to exist and to be a `TextView`; otherwise this throws.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> visible(Activity activity) {
        return AppHarness.visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * Used for single `RecyclerView` rows, so their texts can be compared in order.
     */
    private static List<String> visible(View view) {
        return AppHarness.visibleTexts(view);
    }

    /** Clicks the last shown view with this text (a button below a same-named title), or its nearest clickable parent. */
    private static void click(Activity activity, String text) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), text, found);
        assertFalse(text, found.isEmpty());
        // `find` walks depth-first in layout order, so the last match is the one deepest and
        // latest in the tree.
        View view = found.get(found.size() - 1);
        // Climbs until a clickable view or the root; if no ancestor is clickable, the root itself
        // gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Gives handlers posted by the click a round to run before the caller looks at the screen.
        AppHarness.run(100);
    }

    private static void find(View view, String text, List<View> found) {
        // Stops at hidden views and skips their whole subtree, so a hidden view with the same text
        // is never chosen.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    private static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list when no dialog exists or the latest one is dismissed, so
        // `contains` checks in `until` simply stay false.
        return dialog == null || !dialog.isShowing() ? List.of() : AppHarness.visibleTexts(dialog.getWindow().getDecorView());
    }

    /**
     * Returns the store's own field object, not a copy, so changing it, such as removing JSON
     * entries, changes the store itself.
     */
    private Object storeField(String name) throws Exception {
        Field field = Store.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(app.server.store());
    }

    private Store.Account account() {
        return app.server.store().byPhone(USER);
    }

    @SuppressWarnings("unchecked")
    private List<Store.PayOrder> orders() {
        try {
            // The reflection exceptions are checked, so they are wrapped here; this lets
            // `orders()` be called inside `BooleanSupplier` lambdas.
            return (List<Store.PayOrder>) storeField("payOrders");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls the store's private `newPayOrder` with the channel as a string, the fixed source
     * "APP", the kind, and null for the last argument; the test sets the status on the returned
     * order afterwards.
     */
    private Store.PayOrder newOrder(String product, double amount, int channel, String kind) throws Exception {
        Method make = Store.class.getDeclaredMethod("newPayOrder", Store.Account.class, String.class, double.class,
                String.class, String.class, String.class, String.class);
        make.setAccessible(true);
        return (Store.PayOrder) make.invoke(app.server.store(), account(), product, amount, String.valueOf(channel), "APP", kind, null);
    }
}
