/*
 * Shows the current device's SIM service status and lets the user buy a SIM recharge product, paid
 * by Alipay or WeChat Pay. onCreate starts two independent requests: one loads the device's IMSI
 * and expiry date and either shows the time left or locks the screen, and the other fills the
 * product list. Paying first creates a server order from the IMSI, the selected product and the
 * pay way, then hands the returned JSON to the chosen pay channel. An Alipay result is checked
 * with the server within one Rx chain, while a WeChat Pay result arrives later as an EventBus
 * message and is checked in onMessageEvent; a confirmed payment in either path ends in a success
 * dialog that closes the activity.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.SimChargeOrder;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.SimChargeProductResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.content.PayWayGroup;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.PayResult;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.PayWayView;
import com.fennonor.car.widgets.RechargeProductView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class SimChargeActivity extends BaseActivity implements RechargeProductView.ProductSelectedListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rechargeProduct)
    RechargeProductView rechargeProduct;

    @BindView(R.id.alipayView)
    PayWayView alipayView;

    @BindView(R.id.wxpayView)
    PayWayView wxpayView;

    @BindView(R.id.date)
    TextView date;

    @BindView(R.id.sim)
    TextView sim;

    @BindView(R.id.expiredText)
    TextView expiredText;

    @BindView(R.id.expired_msg)
    LinearLayout expired_msg;

    @BindView(R.id.imsi)
    LinearLayout imsi;

    @BindView(R.id.goPayBtn)
    Button goPayBtn;

    /**
     * Holds the Alipay and WeChat views as a single choice; createOrder and goPay both read its
     * current pay way, first for the order's payment code and then to pick the channel.
     */
    PayWayGroup payWayGroup;

    /**
     * Null until getGPSDetail gets a successful response; createOrder refuses to build an order
     * while it is null or has no IMSI.
     */
    DataUnitInfo gpsDetail;

    /**
     * Must be set before getGPSDetail runs, because that request is keyed by this object's serial
     * number.
     */
    UeInfo ueInfo;

    /**
     * WeChat API client for the app id from LoginSDK; goWXToPay sends its pay requests through it.
     */
    IWXAPI api;

    /**
     * Set to true only when the expiry check finds less than one day left, and never reset. It is
     * written and read in main-thread callbacks, and it keeps the product view disabled when the
     * products arrive after the expiry result.
     */
    volatile boolean isExpired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        setContentView(R.layout.activity_sim_charge);
        // Binding has to follow setContentView so the ids resolve against the inflated layout.
        ButterKnife.bind(this);
        initToolbar(toolbar);

        api = WXAPIFactory.createWXAPI(SimChargeActivity.this, LoginSDK.WECHAT_APP_ID);

        payWayGroup = new PayWayGroup();
        payWayGroup.addPayWay(alipayView);
        payWayGroup.addPayWay(wxpayView);
        payWayGroup.setDefaultSelectPayWay();
        rechargeProduct.setProductSelectedListener(this);
        // The two requests run at the same time and may finish in either order; isExpired covers
        // the case where the expiry result comes first.
        getGPSDetail();
        getRechargeProducts();
        // WeChat Pay is only offered in the com.rk.car package
        if(getPackageName() != null && "com.rk.car".equals(getPackageName())){
            wxpayView.setVisibility(View.VISIBLE);
        }else {
            wxpayView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Subscribed only between onStart and onStop, so the WeChat result message reaches
        // onMessageEvent only while the activity is started.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Fetches the device's data-unit info by serial number and updates the SIM rows. A state of 0
     * counts as success; any other response toasts its message, or a generic network message when
     * there is none.
     */
    private void getGPSDetail(){
        this.addSub(RKServices.getUeService()
                .getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs on the main thread because the later subscribeOn(mainThread)
                        // governs this doOnSubscribe, while the first subscribeOn(io) keeps the
                        // request itself on an io thread.
                        showProgressDialog(getString(R.string.loading));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataUnitInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is closed on both the error and the result path.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception),ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        cancelProgressDialog();
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState()==0) {
                            gpsDetail = dataUnitInfoResp.getData();
                            if(gpsDetail!=null){
                                // An empty IMSI leaves the row text unchanged; createOrder checks
                                // the same field before ordering.
                                if(!TextUtils.isEmpty(gpsDetail.getImsi())){
                                    sim.setText(gpsDetail.getImsi());
                                }
                                if(!TextUtils.isEmpty(gpsDetail.getExpireDate())){
                                    String exp = gpsDetail.getExpireDate();
                                    // The expiry string is expected as year-month-day separated by
                                    // dashes.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                    Date expDate = null;
                                    try {
                                        expDate = sdf.parse(exp);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    // The day count picks one of three displays: below 1 locks the
                                    // screen as expired, 1 to 30 shows the days in orange, and 31
                                    // or more shows whole months from Common.getMonth. For
                                    // example, 0 locks, 15 shows fifteen days in orange, and 45
                                    // switches to the month count.
                                    long days = Common.getIntervalDaysToNowTime(expDate);
                                    if(days<1){
                                        // Set before the lock so a product list that arrives later
                                        // is disabled as well.
                                        isExpired = true;
                                        expiredUI();
                                    }else if(days<31){
                                        date.setText(days+"天");
                                        date.setTextColor(getResources().getColor(R.color.orange));
                                    }else {
                                        date.setText(Common.getMonth(new Date(),expDate)+"个月");
                                        date.setTextColor(getResources().getColor(R.color.text));
                                    }
                                }else {
                                    // A response without an expiry date is treated as a device
                                    // that cannot be recharged.
                                    noSupporSimCharge();
                                }
                            }else {
                                noSupporSimCharge();
                            }
                        }else if(dataUnitInfoResp!=null && !TextUtils.isEmpty(dataUnitInfoResp.getMessage()))
                            ToastUtil.showInfoToast(SimChargeActivity.this, dataUnitInfoResp.getMessage(), ToastUtil.Position.TOP);
                        else {
                            ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));

    }


    /**
     * Swaps the IMSI row for the expiry message and disables the product list, both pay views and
     * the pay button, so no order can be started.
     */
    private void expiredUI() {
        date.setText("已过期");
        date.setTextColor(getResources().getColor(R.color.red));
        imsi.setVisibility(View.GONE);
        expired_msg.setVisibility(View.VISIBLE);
        expiredText.setText(R.string.sim_expire_msg);

        rechargeProduct.setEnabled(false);
        alipayView.setEnabled(false);
        wxpayView.setEnabled(false);
        goPayBtn.setEnabled(false);

    }

    /**
     * Applies the same lock as expiredUI but with the unsupported message and a blank date; it
     * does not set isExpired.
     */
    private void noSupporSimCharge() {
        date.setText("");
        imsi.setVisibility(View.GONE);
        expired_msg.setVisibility(View.VISIBLE);
        expiredText.setText(R.string.sim_charge_no_support_msg);

        rechargeProduct.setEnabled(false);
        alipayView.setEnabled(false);
        wxpayView.setEnabled(false);
        goPayBtn.setEnabled(false);

    }

    /**
     * Loads products from the server. A failure is logged and reported to the user, and an empty
     * list is handled like a failed response.
     */
    private void getRechargeProducts(){
        // Unlike getGPSDetail, this request shows no progress dialog.
        this.addSub(RKServices.getOrderService().getSimChargeProducts(getApplicationContext(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<SimChargeProductResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("getRechargeProducts", e.getMessage(), e);
                        ToastUtil.showInfoToast(getApplicationContext(), "获取产品列表失败", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(SimChargeProductResp simChargeProductResp) {
                        // A null response, a null list and an empty list all fall through to the
                        // message branches.
                        if (simChargeProductResp != null && simChargeProductResp.getList()!=null && simChargeProductResp.getList().size()>0 ) {
                            rechargeProduct.generateSimChargeProduct(SimChargeActivity.this, simChargeProductResp.getList());
                            // Keeps the list disabled when the expiry result arrived before the
                            // products.
                            if(isExpired){
                                rechargeProduct.setEnabled(false);
                            }
                        }else if(simChargeProductResp!=null && !TextUtils.isEmpty(simChargeProductResp.getMessage()))
                            ToastUtil.showInfoToast(getApplicationContext(), simChargeProductResp.getMessage(), ToastUtil.Position.TOP);
                        else {
                            ToastUtil.showInfoToast(getApplicationContext(), "获取产品列表失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Checks, in this order, that device info with an IMSI exists and that a product is selected,
     * then builds the order with the IMSI, price, product id and a payment code of 3 for WeChat or
     * 2 for Alipay. A pay way matching neither case leaves the payment unset. The View argument is
     * not used.
     */
    public void createOrder(View view) {
        if(gpsDetail == null || TextUtils.isEmpty(gpsDetail.getImsi())){
            showAlertDialog("尚未获取待充值设备服务信息，请退出当前界面重新进入重试！");
            return;
        }
        SimChargeOrder order = new SimChargeOrder();
        order.setImsi(gpsDetail.getImsi());
        SimChargeProduct simChargeProduct = rechargeProduct.getCurrentSelectedSimChargeProduct();
        if(simChargeProduct==null){
            showAlertDialog("请选择充值产品");
            return;
        }
        order.setPrice(simChargeProduct.getPrice());
        order.setProductId(simChargeProduct.getId());
        switch (payWayGroup.getCurrentPayWay()){
            case WX_PAY:
                order.setPayment(3);
                break;
            case ALI_PAY:
                order.setPayment(2);
                break;
        }
        // On HTTP 200 the whole response body text becomes the pay info passed to goPay.
        this.addSub(RKServices.getOrderService().createSimChargeOrder(getApplicationContext(), order)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onStart() {
                        // Subscriber.onStart runs on the subscribing thread before the request
                        // starts, so the dialog shows on the thread that called createOrder.
                        showProgressDialog("正在生成订单，请稍候...");
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        showAlertDialog("创建订单失败，请稍后重试！");
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        cancelProgressDialog();
                        // Only status 200 counts; any other code, including other 2xx codes, ends
                        // in the failure alert.
                        if(responseBodyResponse.code()==200){
                            String payInfoJson = null;
                            try {
                                payInfoJson = responseBodyResponse.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                                showAlertDialog("创建订单失败，请稍后重试！");
                            }
                            // If the body cannot be read, no payment starts and an alert is shown.
                            if(payInfoJson!=null)
                                goPay(payInfoJson);
                        }else {
                            showAlertDialog("创建订单失败，请稍后重试！");
                        }
                    }
                }));
    }


    /**
     * Turns the current pay way into the channel id string, checks the product selection again and
     * hands off to aliPay or wxPay. For example, ALI_PAY gives "2", which aliPay parses to 2 for
     * payOrder and later passes unchanged to verifyOrder. A pay way matching neither case does
     * nothing.
     */
    public void goPay(String payInfoJson) {
        //2支付宝，3微信
        String curPayChannelId = null;
        switch (payWayGroup.getCurrentPayWay()){
            case WX_PAY:
                curPayChannelId = "3";
                break;
            case ALI_PAY:
                curPayChannelId = "2";
                break;
        }
        // The selection is read again here, so the price used is whatever is selected when the
        // order response arrives.
        final SimChargeProduct simChargeProduct = rechargeProduct.getCurrentSelectedSimChargeProduct();
        if(simChargeProduct==null){
            showAlertDialog("请选择充值产品");
            return;
        }
        switch (payWayGroup.getCurrentPayWay()) {
            case ALI_PAY:
                aliPay(curPayChannelId, simChargeProduct.getPrice(), payInfoJson,simChargeProduct);
                break;
            case WX_PAY:
                wxPay(curPayChannelId, simChargeProduct.getPrice(), payInfoJson,simChargeProduct);
                break;
        }
    }

    private void aliPay(final String curPayChannelId, final double totalPrice, String payInfoJson, SimChargeProduct simChargeProduct) {
        // Runs the whole Alipay flow as one chain: fetch the signed order info, run the Alipay
        // SDK, then have the server check the result before the UI is updated.
        addSub(RKServices.getPayService().payOrder(this, Long.parseLong(curPayChannelId), "APP", totalPrice, payInfoJson, simChargeProduct)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String s) {
                        // The payOrder result is a JSON string that is turned into a map and built
                        // into the order string the Alipay SDK expects.
                        Map rawMap = GsonTools.jsonToMap(s);
                        String orderInfo = OrderInfoUtil2_0.buildOrderParam(rawMap);

                        PayTask alipay = new PayTask(SimChargeActivity.this);
                        // Runs on an io thread after the preceding observeOn, so this blocking
                        // call stays off the UI thread until the Alipay flow returns its result
                        // fields.
                        return alipay.payV2(orderInfo, true);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<Response<ResponseBody>>>() {
                    @Override
                    public Observable<Response<ResponseBody>> call(Map<String, String> stringStringMap) {
                        // A success status leads to verifyOrder with the PayResult sent as JSON;
                        // any other status becomes an error that carries the memo and ends in
                        // onError.
                        PayResult payResult = new PayResult(stringStringMap);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            String paySuccessJson = GsonTools.beanToJson(payResult);
                            return RKServices.getPayService()
                                    .verifyOrder(SimChargeActivity.this,
                                            curPayChannelId,
                                            paySuccessJson);
                        } else {
                            return Observable.error(new Exception(payResult.getMemo()));
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // An error with a null or empty message, such as a failure whose memo is
                        // empty, ends with no feedback.
                        if(!TextUtils.isEmpty(e.getMessage()))
                            showAlertDialog(e.getMessage());
                    }

                    @Override
                    public void onNext(Response<ResponseBody> verifyResult) {
                        // HTTP 200 shows a success dialog that cannot be cancelled; its confirm
                        // button closes the activity.
                        if (verifyResult != null && verifyResult.code() == 200) {
                            new AlertDialogWrapper.Builder(SimChargeActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setCancelable(false)
                                    .setMessage("支付成功")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    }).show();
                        } else if (verifyResult != null) {
                            // For any other status the error body is parsed; if it yields an error
                            // object, that message is shown in a dialog, and otherwise the generic
                            // network toast appears.
                            ErrorResp errorResp = new ErrorResp(verifyResult);
                            if (errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(SimChargeActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();
                            } else
                                ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void wxPay(final String payChannelId, final double totalPrice, String payInfoJson, SimChargeProduct simChargeProduct) {
        // Only fetches the WeChat prepay parameters and opens WeChat; the payment is checked later
        // in onMessageEvent.
        addSub(RKServices.getPayService().payOrder(this, Long.parseLong(payChannelId), "APP", totalPrice, payInfoJson, simChargeProduct)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Shown on the main thread for the same reason as in getGPSDetail.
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
                        if(!TextUtils.isEmpty(e.getMessage()))
                            showAlertDialog(e.getMessage());
                    }

                    @Override
                    public void onNext(String wxPayInfoJson) {
                        cancelProgressDialog();
                        // A null string is reported as a network problem.
                        if (wxPayInfoJson != null)
                        {
                            goWXToPay(wxPayInfoJson);
                        }

                        else {
                            ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }


    private void goWXToPay(String s) {
        try {
            // Copies seven keys from the server JSON into the WeChat PayReq; any missing key
            // throws JSONException, which is only printed, so no request is sent and the user sees
            // nothing.
            JSONObject  json = new JSONObject(s);
            PayReq req = new PayReq();
            req.appId = json.getString("appid");
            req.partnerId = json.getString("partnerid");
            req.prepayId = json.getString("prepayid");
            req.nonceStr = json.getString("noncestr");
            req.timeStamp = json.getString("timestamp");
            req.packageValue = json.getString("package");
            req.sign = json.getString("sign");
            // The outcome is not returned here; the activity learns of it only through the message
            // that onMessageEvent receives.
            api.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread so it can show dialogs; it reacts only to the WX_PAY_RESULT message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){
        if(event.getMessage().equals("WX_PAY_RESULT")){
            // Calls verifyOrder with a fixed channel id and a fixed JSON body instead of data
            // taken from the event.
            addSub(RKServices.getPayService().verifyOrder(SimChargeActivity.this, "1", "{\"wxPay\":0}")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (!TextUtils.isEmpty(e.getMessage()))
                                showAlertDialog(e.getMessage());
                        }

                        @Override
                        public void onNext(Response<ResponseBody> verifyResult) {
                            // The result is handled the same way as in aliPay: 200 shows a closing
                            // success dialog, other codes show the parsed error or the generic
                            // toast.
                            if (verifyResult != null && verifyResult.code() == 200) {
                                new AlertDialogWrapper.Builder(SimChargeActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setCancelable(false)
                                        .setMessage("支付成功")
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }).show();
                            } else if (verifyResult != null) {
                                ErrorResp errorResp = new ErrorResp(verifyResult);
                                if (errorResp.getError() != null) {
                                    new AlertDialogWrapper.Builder(SimChargeActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(errorResp.getError().getMsg())
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                } else
                                    ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(SimChargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }));
        }
    }

    /**
     * Left empty because the selection is read on demand through
     * getCurrentSelectedSimChargeProduct when ordering and paying.
     */
    @Override
    public void selectProduct(View view) {

    }
}
