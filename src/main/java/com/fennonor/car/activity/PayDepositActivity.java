/*
 * Shows the deposit price and lets the user pay it through Alipay or WeChat Pay, then has the
 * server verify the payment. onCreate reads the entry mode, puts the two pay-way views into one
 * group and loads the deposit product, first from cache and then from the server. payDeposit does
 * nothing until that product has loaded, then dispatches on the selected pay way. The Alipay path
 * pays and verifies in one chain. The WeChat path only hands a request to WeChat, and verification
 * waits for a "WX_PAY_RESULT" event on the EventBus, which is received only between onStart and
 * onStop. Both successful verifications end in onDepositPaid.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alipay.sdk.app.PayTask;
import com.dalbetia.login.LoginSDK;
import com.dalbetia.login.util.OrderInfoUtil2_0;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.GsonTools;
import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.PayGoodResp;
import com.fennonor.car.R;
import com.fennonor.car.content.PayWayGroup;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.MyFlow;
import com.fennonor.car.model.AliPayResponse;
import com.fennonor.car.model.PayResult;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.PayWayView;
import com.fennonor.car.widgets.StepView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PayDepositActivity extends BaseActivity {
    public final static int PAY_DEPOSIT_REQUEST_CODE = 181;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.alipayView)
    PayWayView alipayView;
    @BindView(R.id.wxpayView)
    PayWayView wxpayView;
    @BindView(R.id.pdtext)
    TextView pdtext;
    @BindView(R.id.pdunit)
    TextView pdunit;
    @BindView(R.id.stepView)
    StepView stepView;

    /**
     * Groups the Alipay and WeChat views; payDeposit reads its current pay way to choose both the
     * channel id and the payment path.
     */
    PayWayGroup payWayGroup;
    /**
     * Product being paid for; it stays null until a product whose code starts with "YJ" is loaded,
     * and payDeposit returns early while it is null.
     */
    PayGood depositGood;
    IWXAPI api;    // IWXAPI 是第三方app和微信通信的openapi接口
    /**
     * Stays 0 when the "ENTEN_MODEL" extra is absent; 1 turns on flow mode, which shows the step
     * view and lets onDepositPaid continue the flow.
     */
    int enterModel;
    /**
     * Flow state read from the intent in flow mode only; elsewhere it stays null and onDepositPaid
     * skips the flow branch.
     */
    MyFlow myFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit);

        ButterKnife.bind(this);
        initToolbar(toolbar);

        // Created with the app id here so that goWXToPay can send PayReq objects through it later.
        api = WXAPIFactory.createWXAPI(this, LoginSDK.WECHAT_APP_ID);

        if (getIntent() != null) {
            enterModel = getIntent().getIntExtra("ENTEN_MODEL", 0);
        }
        if (enterModel == 1) {
            // Read only in flow mode, so myFlow may still be null if the caller sent mode 1
            // without a MyFlow extra.
            myFlow = getIntent().getParcelableExtra(MyFlow.TAG);
            // Flow mode shows a three-step indicator with step 2 active.
            stepView.setStepCounts(3);
            stepView.showStep(2);
            stepView.setVisibility(View.VISIBLE);
        } else {
            stepView.setVisibility(View.GONE);
        }

        payWayGroup = new PayWayGroup();
        payWayGroup.addPayWay(alipayView);
        payWayGroup.addPayWay(wxpayView);
        payWayGroup.setDefaultSelectPayWay();

        // Runs after the pay-way group is set up, so cached data can fill the price views as soon
        // as it arrives.
        getDepositProduct();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the screen is started; a MessageEvent posted while it is
        // stopped does not reach onMessageEvent.
        EventBus.getDefault().register(this);// eventbus注册
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);// eventbus取消注册
    }

    /**
     * Loads the deposit product twice: the CACHE result is shown on the main thread in map, then
     * flatMap fetches from SERVER on an io thread and onNext shows that result. The server result
     * overwrites the cached one. Only the server stage shows a toast when no list comes back.
     */
    private void getDepositProduct() {
        addSub(RKServices.getPayService().
                getDeposit(this, DataSource.CACHE).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<PayGoodResp, Boolean>() {
                    @Override
                    public Boolean call(PayGoodResp payGoodResp) {
                        if (payGoodResp != null && payGoodResp.getList() != null && payGoodResp.getList().size() > 0) {
                            initDepositGood(payGoodResp.getList());
                        }
                        // Always true, so the server fetch runs even when the cache returned
                        // nothing.
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<PayGoodResp>>() {
                    @Override
                    public Observable<PayGoodResp> call(Boolean aBoolean) {
                        return RKServices.getPayService().
                                getDeposit(getApplicationContext(), DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PayGoodResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(PayGoodResp payGoodResp) {
                        if (payGoodResp != null && payGoodResp.getList() != null && payGoodResp.getList().size() > 0) {
                            initDepositGood(payGoodResp.getList());
                        } else if (payGoodResp != null && !TextUtils.isEmpty(payGoodResp.getMessage())) {
                            ToastUtil.showInfoToast(getApplicationContext(), payGoodResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(getApplicationContext(), "获取产品失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * depositGood is reassigned on every call, so a later list with no "YJ" product sets it back
     * to null. The price and unit views become visible only when a match is found.
     */
    private void initDepositGood(List<PayGood> dataList) {
        if (dataList != null && dataList.size() > 0) {
            depositGood = getDepositProduct(dataList);
            if (depositGood != null) {
                // The "0.00" pattern always gives two decimals, e.g. a price of 199 shows as
                // "199.00".
                pdtext.setText(new DecimalFormat("0.00").format(depositGood.getPrice()));
                pdtext.setVisibility(View.VISIBLE);
                pdunit.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The selected pay way gives both the channel id and the path to take. The same id is later
     * sent again in the Alipay verifyOrder call.
     */
    public void payDeposit(View v) {
        if (depositGood == null) {
            return;
        }

        String payChannelId = "";
        switch (payWayGroup.getCurrentPayWay()) {
            case ALI_PAY:
                payChannelId = "2";
                break;
            case WX_PAY:
                payChannelId = "3";
                break;
        }

        switch (payWayGroup.getCurrentPayWay()) {
            case ALI_PAY:
                aliPay(payChannelId);
                break;
            case WX_PAY:
                wxPay(payChannelId);
                break;
        }
    }

    /**
     * Asks the server for Alipay order parameters for the deposit product, pays through PayTask,
     * and sends the SDK result to verifyOrder. Any failure along the chain ends in onError, which
     * shows the network-exception toast.
     */
    private void aliPay(final String curPayChannelId) {
        addSub(RKServices.getPayService().
                topUpBalance(this, curPayChannelId, "APP", String.valueOf(depositGood.getId()), null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String strResAliPayParams) {
                        // The server's JSON parameters become a map, and OrderInfoUtil2_0 builds
                        // the order string from that map for the SDK.
                        final String payInfo = OrderInfoUtil2_0.buildOrderParam(GsonTools.jsonToMap(strResAliPayParams));
                        PayTask alipay = new PayTask(PayDepositActivity.this);
                        // payV2 blocks until the Alipay UI returns, which is why this map runs on
                        // an io thread. Passing true asks the SDK to show its loading indicator.
                        return alipay.payV2(payInfo, true);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(Map<String, String> alipayResultMap) {
                        PayResult payResult = new PayResult(alipayResultMap);
                        AliPayResponse resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            return RKServices.getPayService().verifyOrder(PayDepositActivity.this, curPayChannelId, GsonTools.beanToJson(payResult));
                        }
                        // Any other status becomes an error, so onError shows the
                        // network-exception toast and the server is never asked to verify.
                        return Observable.error(new Exception());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> body) {
                        if (body != null && body.code() == 200) {
                            // setCancelable(false) makes the user press confirm, so onDepositPaid
                            // always runs after a 200 response.
                            new AlertDialogWrapper.Builder(PayDepositActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setCancelable(false)
                                    .setMessage("押金支付成功。")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            onDepositPaid();
                                        }
                                    })
                                    .show();
                        } else if (body != null) {
                            // Non-200 responses are parsed for a server error message, shown in a
                            // dismissable dialog. The toast is the fallback when no error message
                            // is found.
                            ErrorResp errorResp = new ErrorResp(body);
                            if (errorResp != null && errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(PayDepositActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Fetches WeChat pay parameters from the server and passes them to goWXToPay. The outcome is
     * not known here; it arrives later through onMessageEvent.
     */
    private void wxPay(String curPayChannelId) {
        addSub(RKServices.getPayService().
                topUpBalance(this, curPayChannelId, "APP", String.valueOf(depositGood.getId()), null, null)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // showProgressDialog touches the UI, so the later subscribeOn(mainThread)
                        // makes this action run on the main thread. The earlier subscribeOn(io)
                        // still keeps the request on an io thread.
                        showProgressDialog("去微信付款");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // An error with an empty message closes the progress dialog and shows
                        // nothing else.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            showAlertDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(String strResWxPayParams) {
                        cancelProgressDialog();
                        if (strResWxPayParams != null) {
                            goWXToPay(strResWxPayParams);
                        } else {
                            ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Copies the seven parameters from the server JSON into a PayReq and hands it to WeChat
     * through api. getString throws if any key is missing; the exception is only printed, so no
     * request is sent and the user sees no message.
     */
    private void goWXToPay(String strResWxPayParams) {
        try {
            JSONObject resObject = new JSONObject(strResWxPayParams);
            PayReq request = new PayReq();
            request.appId = resObject.getString("appid");
            request.partnerId = resObject.getString("partnerid");
            request.prepayId = resObject.getString("prepayid");
            request.nonceStr = resObject.getString("noncestr");
            request.timeStamp = resObject.getString("timestamp");
            request.packageValue = resObject.getString("package");
            request.sign = resObject.getString("sign");
            api.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a paid deposit, by either channel: in flow mode the deposit step is marked done, and
     * if recharge is still pending, RechargeActivity gets the updated flow. The screen closes on
     * every branch, right after any next screen is launched.
     */
    private void onDepositPaid() {
        if (enterModel == 1 && myFlow != null) {
            myFlow.setPayDeposit(true);
            if (!myFlow.isRecharge()) {
                Intent intent = new Intent(PayDepositActivity.this, RechargeActivity.class);
                Bundle bundle = new Bundle();
                // Passes the same extras this screen reads in onCreate, mode 1 and the updated
                // MyFlow, so the next screen gets the flow with the deposit marked paid.
                bundle.putInt("ENTEN_MODEL", 1);
                bundle.putParcelable(MyFlow.TAG, myFlow);
                intent.putExtras(bundle);
                startActivityForResult(intent, RechargeActivity.RECHARGE_REQUEST_CODE);
            }
        }
        finish();
    }

    /**
     * 接收微信支付结果的监听， 在主线程运行
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Other messages are ignored. The event's own content is not read; the server's answer to
        // verifyOrder decides success.
        if (event.getMessage().equals("WX_PAY_RESULT")) {
            // The channel id and body here are fixed and do not depend on curPayChannelId from
            // wxPay.
            addSub(RKServices.getPayService().verifyOrder(this, "1", "{\"wxPay\":0}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!TextUtils.isEmpty(e.getMessage())) {
                                showAlertDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onNext(Response<ResponseBody> body) {
                            if (body != null && body.code() == 200) {
                                // Same success handling as the Alipay path: a non-cancelable
                                // dialog whose confirm button calls onDepositPaid.
                                new AlertDialogWrapper.Builder(PayDepositActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setCancelable(false)
                                        .setMessage("押金支付成功。")
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onDepositPaid();
                                            }
                                        })
                                        .show();
                            } else if (body != null) {
                                ErrorResp errorResp = new ErrorResp(body);
                                if (errorResp != null && errorResp.getError() != null) {
                                    new AlertDialogWrapper.Builder(PayDepositActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(errorResp.getError().getMsg())
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(PayDepositActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }));
        }
    }

    /**
     * Returns the first product, in list order, whose code starts with "YJ", or null if none does.
     */
    private PayGood getDepositProduct(List<PayGood> productList) {
        for (PayGood payGood : productList) {
            if (payGood.getCode().startsWith("YJ")) {
                return payGood;
            }
        }
        return null;
    }
}
