/*
 * Password-recovery screen: the user enters a phone number, asks for a verification code, then
 * submits the code with a new password. The code request and the reset call both go through the
 * user service as Rx observables, subscribed on the io scheduler and observed on the main thread,
 * and each subscription is passed to addSub. A successful code request starts a 60-second
 * countdown on the get-code view, which stays disabled and has no click listener until the
 * countdown ends. The subscription field holds the running countdown so that a new one can replace
 * it.
 */
package com.fennonor.car.activity;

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

public class FindPwdActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.username)
    MaterialEditText username;
    @BindView(R.id.getVeriCode)
    TextView getVeriCode;
    @BindView(R.id.vericode)
    MaterialEditText vericode;
    @BindView(R.id.password)
    MaterialEditText password;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Holds only the current countdown subscription, not the network calls; countDownVeriCode
     * unsubscribes it before starting another.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        ButterKnife.bind(this);
        initWhiteArrowToolbar(toolbar);
        // The get-code view uses this activity as a plain listener, set here rather than by
        // annotation, so the countdown code can detach and reattach it.
        getVeriCode.setOnClickListener(this);
        tranStatusBar();
        StatusBarModeUtils.setStatusBarMode(this, false);
    }

    /**
     * Bound by the generated binding through a debounced click listener. The fields are checked in
     * the order phone, code, password, and the first empty one stops the request with a prompt
     * toast, so no call is made with a blank field.
     */
    @OnClick(R.id.findPwd)
    public void findPwd() {
        if (TextUtils.isEmpty(username.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(vericode.getText())) {
            ToastUtil.showInfoToast(this, "请输入验证码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(password.getText())) {
            ToastUtil.showInfoToast(this, "请输入密码", ToastUtil.Position.TOP);
            return;
        }

        addSub(RKServices.getUserService().findPassword(this,
                username.getText().toString(),
                vericode.getText().toString(),
                password.getText().toString()).subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("找回密码中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(FindPwdActivity.this,e.getMessage(), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        cancelProgressDialog();
                        // A state of 0 counts as success and closes the activity. Otherwise the
                        // server's message is shown when there is one, and the generic network
                        // error string when the response is null or has no message.
                        if (resp != null && resp.getState() == 0) {
                            ToastUtil.showInfoToast(FindPwdActivity.this, "已成功找回密码", ToastUtil.Position.TOP);
                            finish();
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(FindPwdActivity.this, resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(FindPwdActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Handles taps on the get-code view only: after checking that the number is not empty, it
     * requests a code of type FA for the entered number.
     */
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(username.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        addSub(RKServices.getUserService().getVeriCode(this,
                username.getText().toString(),
                VeriCodeType.FA).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showInfoToast(FindPwdActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onNext(BaseResp resp) {
                // On success the countdown starts before the toast, which shows the server's
                // message or, when that is empty, a default "code is being sent" notice.
                if (resp != null && resp.getState() == 0) {
                    countDownVeriCode();
                    ToastUtil.showInfoToast(FindPwdActivity.this, TextUtils.isEmpty(resp.getMessage())?"验证码发送中":resp.getMessage(), ToastUtil.Position.TOP);
                    return;
                } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                    ToastUtil.showInfoToast(FindPwdActivity.this, resp.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showInfoToast(FindPwdActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                }
            }
        }));
    }



    /**
     * interval emits 0, 1, 2, … once a second starting at once; map turns tick n into 60 - n, and
     * take(61) keeps ticks 0 to 60. The view therefore shows 60 down to 1 and then, at value 0,
     * the get-code label again. Example: tick 0 shows 60, tick 59 shows 1, and tick 60 restores
     * the label, after which onCompleted re-enables the view.
     */
    private void countDownVeriCode() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Detaching the listener and disabling the view first stops a second code request from
        // being sent while the count runs.
        cancelVeriCodeListener();
        subscription = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                })
                .take(61).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error also re-enables the view, so the user can still ask for a code.
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer <= 0) {
                            getVeriCode.setText(getString(R.string.get_vericode));
                        } else {
                            getVeriCode.setText(String.valueOf(integer));
                        }
                    }
                });
        addSub(subscription);
    }

    /**
     * Makes the get-code view clickable again with this activity as its listener; it runs when the
     * countdown ends or fails.
     */
    public void setGetVeriCodeListener() {
        getVeriCode.setOnClickListener(this);
        getVeriCode.setEnabled(true);
        getVeriCode.setClickable(true);
    }

    /**
     * The reverse of setGetVeriCodeListener: it removes the listener and disables the view.
     */
    public void cancelVeriCodeListener() {
        getVeriCode.setOnClickListener(null);
        getVeriCode.setEnabled(false);
        getVeriCode.setClickable(false);
    }

}
