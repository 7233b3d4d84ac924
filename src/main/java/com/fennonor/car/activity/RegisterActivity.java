/*
 * Registers a new account from a phone number, an SMS verification code and a password. Tapping
 * getVeriCode asks the user service to send a code to the typed number. If the server accepts, a
 * 60-second countdown disables that button until it ends. Tapping the register button, wired
 * through ButterKnife's click binding, checks that all three fields are filled and then calls the
 * register service while a progress dialog is shown. On success the typed number and password are
 * handed back to the starting activity as the result, and this screen finishes.
 */
package com.fennonor.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.content.VeriCodeType;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.StatusBarModeUtils;
import com.fennonor.car.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys under which a successful registration returns the typed phone number and
     * password through setResult.
     */
    public static final String REGISTER_USER_NAME = "REGISTER_USER_NAME";
    public static final String REGISTER_PASSWORD = "REGISTER_PASSWORD";
    /**
     * Length of the resend lockout in seconds. The countdown emits COUNT_DOWN_SECOND + 1 values,
     * from this number down to 0.
     */
    public static final int COUNT_DOWN_SECOND = 60;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.username)
    MaterialEditText username;
    @BindView(R.id.vericode)
    MaterialEditText vericode;
    @BindView(R.id.password)
    MaterialEditText password;
    @BindView(R.id.getVeriCode)
    TextView getVeriCode;

    /**
     * The running countdown, kept so that a new countdown can cancel the previous one. It is null
     * until the first code request succeeds.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // ButterKnife.bind must come after setContentView, because it looks the views up in the
        // layout just set. The fields above stay null before this call.
        ButterKnife.bind(this);

        initWhiteArrowToolbar(toolbar);
        // The code button uses this activity as its plain click listener. onClick has no id
        // switch, so getVeriCode must stay the only view wired to it.
        getVeriCode.setOnClickListener(this);
        tranStatusBar();

        StatusBarModeUtils.setStatusBarMode(RegisterActivity.this, false);
    }

    /**
     * Fields are checked in the order phone, code, password. Only the first empty one is reported,
     * and nothing is sent until all three are filled.
     */
    @OnClick(R.id.register)
    public void register() {
        if (TextUtils.isEmpty(username.getText())) {
            ToastUtil.showInfoToast(RegisterActivity.this,
                    "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(vericode.getText())) {
            ToastUtil.showInfoToast(RegisterActivity.this,
                    "请输入验证码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(password.getText())) {
            ToastUtil.showInfoToast(RegisterActivity.this,
                    "请输入密码", ToastUtil.Position.TOP);
            return;
        }

        // doOnSubscribe runs on the scheduler of the nearest subscribeOn after it, here the main
        // thread, so the progress dialog is shown on the UI thread. The request itself is
        // subscribed on the io scheduler.
        addSub(RKServices.getUserService().register(this, username.getText().toString(),
                password.getText().toString(), vericode.getText().toString())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("注册中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both the error path and the response path close the dialog first, so it
                        // never stays up after the call ends.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(RegisterActivity.this, getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        cancelProgressDialog();
                        // State 0 means success. A non-zero state shows the server's message if
                        // there is one. A null response or an empty message falls back to the
                        // network error text.
                        if (resp != null && resp.getState() == 0) {
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    getString(R.string.register_success),
                                    ToastUtil.Position.TOP);
                            Intent intent = new Intent();
                            intent.putExtra(REGISTER_USER_NAME, username.getText().toString());
                            intent.putExtra(REGISTER_PASSWORD, password.getText().toString());
                            // RESULT_OK with the credentials goes to whichever activity started
                            // this one for a result. finish then returns to it.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    @Override
    public void onClick(View view) {
        if (TextUtils.isEmpty(username.getText())) {
            ToastUtil.showInfoToast(RegisterActivity.this,
                    "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        addSub(RKServices.getUserService().getVeriCode(this, username.getText().toString(), VeriCodeType.RA)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(RegisterActivity.this,
                                getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        if (resp != null && resp.getState() == 0) {
                            // The countdown starts only after the server accepts the request, so a
                            // failed request leaves the button usable for another try.
                            countDownVeriCode();
                            // When the server sends no message, a fixed "code being sent" text is
                            // shown instead.
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    TextUtils.isEmpty(resp.getMessage()) ? "验证码发送中" : resp.getMessage(),
                                    ToastUtil.Position.TOP);
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(RegisterActivity.this,
                                    getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * Cancels any earlier countdown and disables the code button before starting, so two timers
     * never write to the button at once. interval(0, 1s) emits 0, 1, 2, … starting at once; map
     * turns these into 60, 59, …; take(61) stops after 0.
     */
    private void countDownVeriCode() {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        cancelVeriCodeListener();

        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long value) {
                        // Example: the tick with value 15 shows 60 - 15 = 45.
                        return COUNT_DOWN_SECOND - value.intValue();
                    }
                })
                .take(COUNT_DOWN_SECOND + 1)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        // Completion, which comes right after the 0 item, is what restores the
                        // listener and the enabled state. An error restores them too.
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onNext(Integer value) {
                        // At 0 the label returns to the normal request text instead of showing the
                        // number 0.
                        if (value <= 0) {
                            getVeriCode.setText(getString(R.string.get_vericode));
                        } else {
                            getVeriCode.setText(String.valueOf(value));
                        }
                    }
                });

        addSub(subscription);
    }

    /**
     * Restores click handling on the code button. It is called when the countdown completes or
     * fails.
     */
    public void setGetVeriCodeListener() {
        getVeriCode.setOnClickListener(this);
        getVeriCode.setEnabled(true);
        getVeriCode.setClickable(true);
    }

    /**
     * Removing the listener and disabling the view both block taps while the countdown runs.
     */
    public void cancelVeriCodeListener() {
        getVeriCode.setOnClickListener(null);
        getVeriCode.setEnabled(false);
        getVeriCode.setClickable(false);
    }
}
