/*
 * Drives a balance top-up screen. The user picks a preset recharge product or types a custom
 * amount, chooses Alipay or WeChat Pay and optionally a discount, then goPay creates the order.
 * The product list and the discount list each show cached data in a placeholder view first, then
 * swap in server data. Alipay runs order creation, the SDK payment and server verification as one
 * Rx chain. WeChat Pay creates the order, hands a PayReq to the WeChat app, and verifies only when
 * a WX_PAY_RESULT MessageEvent arrives over EventBus, which the activity receives between onStart
 * and onStop.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alipay.sdk.app.PayTask;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.login.LoginSDK;
import com.dalbetia.login.util.OrderInfoUtil2_0;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.GsonTools;
import com.dalbetia.rkserverapi.po.DiscountBean;
import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.resp.DiscountResp;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.PayGoodResp;
import com.fennonor.car.R;
import com.fennonor.car.content.PayWayGroup;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.model.MyFlow;
import com.fennonor.car.model.AliPayResponse;
import com.fennonor.car.model.PayResult;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.CashierInputFilter;
import com.fennonor.car.widgets.DiscountGroupView;
import com.fennonor.car.widgets.PayWayView;
import com.fennonor.car.widgets.RechargeProductView;
import com.fennonor.car.widgets.StepView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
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

/**
 * 充值页面
 */
public class RechargeActivity extends BaseActivity implements RechargeProductView.ProductSelectedListener {

    public final static int RECHARGE_REQUEST_CODE = 182;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rechargeProductCache)
    RechargeProductView rechargeProductCache;
    @BindView(R.id.rechargeProduct)
    RechargeProductView rechargeProduct;
    @BindView(R.id.alipayView)
    PayWayView alipayView;
    @BindView(R.id.wxpayView)
    PayWayView wxpayView;
    @BindView(R.id.balanceInputEditText)
    MaterialEditText balanceInputEditText;
    @BindView(R.id.discountGroupView)
    DiscountGroupView discountGroupView;
    @BindView(R.id.discountGroupCacheView)
    DiscountGroupView discountGroupCacheView;
    @BindView(R.id.stepView)
    StepView stepView;

    int enterModel;
    MyFlow myFlow;
    PayWayGroup payWayGroup;

    /**
     * WeChat API handle created in onCreate with LoginSDK.WECHAT_APP_ID; goWXToPay sends its
     * PayReq through it.
     */
    IWXAPI api;

    /**
     * True until the first product selection, which is the only one whose discount matching is
     * deferred.
     */
    boolean isFirst = true;
    /**
     * Set by selectProduct just before it clears the amount box, so the watcher can tell that
     * clear apart from user typing; the watcher resets it to false.
     */
    boolean isSelectProduct = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ButterKnife.bind(this);

        initToolbar(toolbar);
        api = WXAPIFactory.createWXAPI(this, LoginSDK.WECHAT_APP_ID);

        // enterModel stays 0 when the extra is absent, which takes the else branch and hides the
        // step view.
        if (getIntent() != null) {
            enterModel = getIntent().getIntExtra("ENTEN_MODEL", 0);
        }

        // Mode 1 reads a MyFlow from the intent and shows the step indicator on step 3 of 3.
        if (enterModel == 1) {
            myFlow = getIntent().getParcelableExtra(MyFlow.TAG);
            stepView.setStepCounts(3);
            stepView.showStep(3);
            stepView.setVisibility(View.VISIBLE);
        } else {
            stepView.setVisibility(View.GONE);
        }

        // Both pay-way views join one group so that a single one is current; goPay reads the
        // choice back through getCurrentPayWay.
        payWayGroup = new PayWayGroup();
        payWayGroup.addPayWay(alipayView);
        payWayGroup.addPayWay(wxpayView);
        payWayGroup.setDefaultSelectPayWay();

        // Only the server-backed product view reports selections here; the cache view gets no
        // listener.
        rechargeProduct.setProductSelectedListener(this);

        // Both loads start together and run independently, so product selections can arrive before
        // the discount list has loaded.
        getRechargeProducts();
        getDiscountList();

        balanceInputEditText.setFilters(new InputFilter[]{new CashierInputFilter()});
        balanceInputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the branch when the change came from selectProduct clearing the box, so
                // that clearing does not cancel the product just picked or reselect the first one.
                if (!isSelectProduct) {
                    String price = s.toString();
                    if (!TextUtils.isEmpty(price)) {
                        // Typing an amount cancels the selected product so goPay falls back to the
                        // custom price; typing "50" matches discounts against 50.0.
                        rechargeProduct.cancelCurrentSelectedProduct();
                        discountGroupView.matchDiscount(Float.valueOf(price));
                    } else {
                        // An emptied box selects the first product again, so some amount is always
                        // chosen.
                        rechargeProduct.selectFirstProduct();
                    }
                }
                isSelectProduct = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; an event posted while the activity is stopped is not
        // delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void selectProduct(final View v) {
        // The flag must be set before setText, because setText fires afterTextChanged at once and
        // the watcher checks the flag there.
        isSelectProduct = true;
        balanceInputEditText.setText("");
        // Each product view carries its PayGood as the view tag.
        final PayGood payGood = (PayGood) v.getTag();
        // The first selection can come while the discount request from onCreate is still running;
        // matching it 800 ms later on the main thread avoids an empty discount group. Later
        // selections match at once.
        if (isFirst) {
            isFirst = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    discountGroupView.matchDiscount((float) payGood.getPrice());
                }
            }, 800);
        } else {
            discountGroupView.matchDiscount((float) payGood.getPrice());
        }
    }

    private void getRechargeProducts() {
        // Cache first, then server: the cached response fills the placeholder view on the main
        // thread, and then the server request is made. If the cache request fails, the chain ends
        // in onError and the server is never asked.
        addSub(RKServices.getPayService().getPayGoods(this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<PayGoodResp, Boolean>() {
                    @Override
                    public Boolean call(PayGoodResp resp) {
                        if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                            rechargeProductCache.generateRechargeProduct(RechargeActivity.this, resp.getList());
                        }
                        // Returns true whatever the cache held, so the server fetch always follows
                        // a cache emission.
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<PayGoodResp>>() {
                    @Override
                    public Observable<PayGoodResp> call(Boolean aBoolean) {
                        // Uses the application context because this request is made on an io
                        // thread after the cached result has been rendered.
                        return RKServices.getPayService().getPayGoods(getApplicationContext(), DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PayGoodResp>() {
                    @Override
                    public void onCompleted() {
                        // The placeholder is hidden on every outcome (next, completed or error),
                        // so it never stays next to the real list.
                        rechargeProductCache.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        rechargeProductCache.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PayGoodResp resp) {
                        rechargeProductCache.setVisibility(View.GONE);
                        // An empty or null server list leaves the real view unfilled and shows the
                        // server's message, or a fixed fallback text when there is none.
                        if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                            rechargeProduct.generateRechargeProduct(RechargeActivity.this, resp.getList());
                        } else {
                            if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtil.showInfoToast(getApplicationContext(), resp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(getApplicationContext(), "获取产品列表失败", ToastUtil.Position.TOP);
                            }
                        }
                    }
                }));
    }

    /**
     * 优惠列表
     */
    public void getDiscountList() {
        // Same cache-then-server pattern as getRechargeProducts, filling discountGroupCacheView
        // first and then discountGroupView.
        addSub(RKServices.getPayService().getSalesPromotions(this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DiscountResp, Boolean>() {
                    @Override
                    public Boolean call(DiscountResp resp) {
                        if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                            discountGroupCacheView.generateDiscountGroup(RechargeActivity.this, resp.getList());
                        }
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<DiscountResp>>() {
                    @Override
                    public Observable<DiscountResp> call(Boolean aBoolean) {
                        // Runs only after the cached discounts have been handed to the placeholder
                        // view.
                        return RKServices.getPayService().getSalesPromotions(getApplicationContext(), DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DiscountResp>() {
                    @Override
                    public void onCompleted() {
                        discountGroupCacheView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        discountGroupCacheView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(DiscountResp resp) {
                        discountGroupCacheView.setVisibility(View.GONE);
                        if (resp != null && resp.getList() != null && resp.getList().size() > 0) {
                            discountGroupView.generateDiscountGroup(RechargeActivity.this, resp.getList());
                        } else {
                            if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                                ToastUtil.showInfoToast(getApplicationContext(), resp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(getApplicationContext(), "获取优惠列表失败", ToastUtil.Position.TOP);
                            }
                        }
                    }
                }));
    }

    private List<PayGood> filterDepositProduct(List<PayGood> products) {
        List<PayGood> payGoods = new ArrayList<PayGood>();
        for (PayGood product : products) {
            if (product.getCode().startsWith("CZ")) {
                payGoods.add(product);
            }
        }

        return payGoods;
    }

    /**
     * 充值
     */
    public void goPay(View view) {
        String channel = null;
        // ALI_PAY maps to channel "2" and WX_PAY to "3"; any other pay way leaves channel null and
        // the second switch starts no payment.
        switch (payWayGroup.getCurrentPayWay()) {
            case ALI_PAY:
                channel = "2";
                break;
            case WX_PAY:
                channel = "3";
                break;
        }
        // A selected product wins over the typed amount. Both are empty only when the user cleared
        // the selection and typed nothing, and then the dialog stops the payment.
        PayGood currentProduct = rechargeProduct.getCurrentSelectedProduct();
        String customPrice = balanceInputEditText.getText() == null ? "" : balanceInputEditText.getText().toString();
        if (currentProduct == null && TextUtils.isEmpty(customPrice)) {
            showAlertDialog("请选择充值金额");
            return;
        }
        // Only an amount is sent; productId is passed as null to both pay methods, so a selected
        // product is charged by its price.
        String price = currentProduct != null ? String.valueOf(currentProduct.getPrice()) : customPrice;

        // A discount is optional; with none selected, userPromotionId stays null.
        DiscountBean currentDiscount = discountGroupView.getCurrentSelectDiscount();
        String userPromotionId = null;
        if (currentDiscount != null) {
            userPromotionId = String.valueOf(currentDiscount.getId());
        }

        switch (payWayGroup.getCurrentPayWay()) {
            case ALI_PAY:
                aliPay(channel, null, price, userPromotionId);
                break;
            case WX_PAY:
                wxPay(channel, null, price, userPromotionId);
                break;
        }
    }

    /**
     * 支付宝
     */
    private void aliPay(final String curPayChannelId, String productId, String price, String userPromotionId) {
        // The whole flow runs on io threads because PayTask.payV2 blocks until the user leaves the
        // Alipay screen. Order creation, payment and verification happen in sequence, and the UI
        // is touched only after observeOn(mainThread).
        addSub(RKServices.getPayService().topUpBalance(this, curPayChannelId, "APP", productId, price, userPromotionId)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(String orderStr) {
                        // The server's order JSON becomes a map, then the signed parameter string
                        // that the Alipay SDK expects.
                        Map<String, Object> orderInfoMap = GsonTools.jsonToMap(orderStr);
                        String orderInfo = OrderInfoUtil2_0.buildOrderParam(orderInfoMap);
                        PayTask alipay = new PayTask(RechargeActivity.this);
                        return alipay.payV2(orderInfo, true);
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<Response<ResponseBody>>>() {

                    @Override
                    public Observable<Response<ResponseBody>> call(Map<String, String> result) {
                        PayResult payResult = new PayResult(result);
                        final AliPayResponse resultInfo = payResult.getResult();
                        final String resultStatus = payResult.getResultStatus();
                        // Only status "9000" goes on to server verification, which is sent the
                        // whole PayResult serialized as JSON.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            return RKServices.getPayService().verifyOrder(RechargeActivity.this, curPayChannelId, GsonTools.beanToJson(payResult));
                        }
                        // Any other status ends the chain with a message-less Exception, so
                        // onError shows no dialog and a cancelled or failed payment passes
                        // silently.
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
                        // Errors without a message, including the non-9000 case above, are dropped
                        // without feedback.
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            showAlertDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(Response<ResponseBody> result) {
                        // HTTP 200 from verification counts as success. The dialog cannot be
                        // cancelled, so the user must confirm, and confirming closes the activity.
                        if (result != null && result.code() == 200) {
                            new AlertDialogWrapper.Builder(RechargeActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setCancelable(false)
                                    .setMessage("充值成功。")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            RechargeActivity.this.finish();
                                        }
                                    })
                                    .show();

                        } else if (result != null) {
                            // Any other status is parsed as an ErrorResp so the server's own
                            // message can be shown; if it carries no error, a network-exception
                            // toast is shown instead.
                            ErrorResp resp = new ErrorResp(result);
                            if (resp != null && resp.getError() != null) {
                                new AlertDialogWrapper.Builder(RechargeActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(resp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(RechargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        } else {
                            ToastUtil.showInfoToast(RechargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * 微信支付
     */
    private void wxPay(final String curPayChannelId, String productId, String price, String userPromotionId) {
        // The first subscribeOn puts the network call on io. The later subscribeOn(mainThread)
        // decides where doOnSubscribe runs, so the progress dialog is shown from the main thread.
        addSub(RKServices.getPayService().topUpBalance(this, curPayChannelId, "APP", productId, price, userPromotionId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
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
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            showAlertDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(String payJson) {
                        // The progress dialog is cancelled on both next and error so it cannot
                        // outlive the request.
                        cancelProgressDialog();
                        if (payJson != null) {
                            // A non-null body is treated as WeChat pay parameters; verification
                            // waits for the later WX_PAY_RESULT event.
                            goWXToPay(payJson);
                        } else {
                            ToastUtil.showInfoToast(RechargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * 去微信支付
     */
    private void goWXToPay(String payJson) {
        try {
            // Every field is read with getString, so a missing key throws JSONException and no
            // request is sent.
            JSONObject resultObject = new JSONObject(payJson);
            PayReq req = new PayReq();
            req.appId = resultObject.getString("appid");
            req.partnerId = resultObject.getString("partnerid");
            req.prepayId = resultObject.getString("prepayid");
            req.nonceStr = resultObject.getString("noncestr");
            req.timeStamp = resultObject.getString("timestamp");
            req.packageValue = resultObject.getString("package");
            req.sign = resultObject.getString("sign");

            // Hands the request to the WeChat app; the outcome comes back only through the
            // WX_PAY_RESULT message handled in onMessageEvent.
            api.sendReq(req);
        } catch (JSONException e) {
            // A parse failure is only logged; the user gets no message and no payment starts.
            e.printStackTrace();
        }
    }

    /**
     * Delivered on the main thread, so the dialogs and toasts below can be shown directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only the WX_PAY_RESULT message triggers verification; other messages are ignored.
        if (event.getMessage().equals("WX_PAY_RESULT")) {
            // Verification here sends channel "1" and a fixed JSON body instead of the channel and
            // payload chosen in goPay.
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
                        public void onNext(Response<ResponseBody> result) {
                            // Handles the response the same way as the Alipay chain: 200 shows a
                            // success dialog that closes the activity, and other codes show the
                            // server error or a network toast.
                            if (result != null && result.code() == 200) {
                                new AlertDialogWrapper.Builder(RechargeActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setCancelable(false)
                                        .setMessage("充值成功。")
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                RechargeActivity.this.finish();
                                            }
                                        })
                                        .show();

                            } else if (result != null) {
                                ErrorResp resp = new ErrorResp(result);
                                if (resp != null && resp.getError() != null) {
                                    new AlertDialogWrapper.Builder(RechargeActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(resp.getError().getMsg())
                                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    ToastUtil.showInfoToast(RechargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(RechargeActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }));
        }
    }
}
