/*
 * Logs the user in with phone number and password, then loads the data the app needs before
 * returning RESULT_OK. A click checks that both fields are filled and requests a token. A token
 * with a user sets a JPush alias, then loadUEList and getUserDetail run one after another, each
 * started only from the previous step's onNext. Any failure in the later steps shows a toast and
 * leaves the screen open so the user can try again.
 */
package com.fennonor.car.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class PhoneNumberLoginActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.phoneNumber)
    MaterialEditText phoneNumber;
    @BindView(R.id.pwd)
    MaterialEditText pwd;
    @BindView(R.id.submit)
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);

        ButterKnife.bind(this);
        initToolbar(toolbar);

        submit.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any progress dialog left open when the screen comes back to the front.
        cancelProgressDialog();
    }

    @Override
    public void onClick(View v) {
        // Each empty field stops the click with its own toast, before any request is made.
        if (TextUtils.isEmpty(phoneNumber.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(pwd.getText())) {
            ToastUtil.showInfoToast(this, "请输入密码", ToastUtil.Position.TOP);
            return;
        }

        addSub(RKServices.getUserService().
                getAuthToken(this, phoneNumber.getText().toString(), pwd.getText().toString()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<GetAuthTokenResp>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("登录中...");
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Only the "token超时" error message is treated as bad credentials; every
                        // other error shows the network-exception message.
                        if ("token超时".equals(e.getMessage())) {
                            showMsgDialog("用户名或者密码错误");
                        } else {
                            showMsgDialog(getString(R.string.net_exception));
                        }
                    }

                    @Override
                    public void onNext(GetAuthTokenResp resp) {
                        if (resp != null && !TextUtils.isEmpty(resp.getToken())) {
                            initData(resp);
                        } else {
                            // A response without a token shows the server's error message when one
                            // is present, else the network-exception message.
                            showMsgDialog(resp != null && resp.getError() != null ? resp.getError().getMsg() : getString(R.string.net_exception));
                        }
                    }
                })
        );
    }

    /**
     * The JPush alias is set only when the response also carries a user; loadUEList runs either
     * way.
     */
    private void initData(GetAuthTokenResp resp) {
        if (resp != null && !TextUtils.isEmpty(resp.getToken()) && resp.getUser() != null) {
            setAliasAndTags(String.valueOf(resp.getUser().getSub()));
        }

        loadUEList();
    }

    /**
     * Fetches the list from SERVER with arguments 0 and 999. A non-null getData5 is the only check
     * made before moving on to getUserInfo.
     */
    private void loadUEList() {
        addSub(RKServices.getUserService().getUEList(this, 0, 999, DataSource.SERVER).
                subscribeOn(Schedulers.io()).
                doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The subscribeOn(mainThread) that follows makes this dialog be shown on
                        // the main thread, while the request itself runs on an io thread.
                        showProgressDialog("页面跳转中...");
                    }
                }).
                subscribeOn(AndroidSchedulers.mainThread()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(PhoneNumberLoginActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UeListResp resp) {
                        if (resp != null && resp.getData5() != null) {
                            getUserInfo();
                        } else {
                            cancelProgressDialog();
                            ToastUtil.showInfoToast(PhoneNumberLoginActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        addSub(RKServices.getUserService().getUserDetail(this, DataSource.SERVER).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<UserInfo>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(PhoneNumberLoginActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UserInfo userinfo) {
                        // The progress dialog is closed before either outcome, so both branches
                        // leave the screen idle.
                        cancelProgressDialog();
                        if (userinfo != null) {
                            ToastUtil.showInfoToast(PhoneNumberLoginActivity.this, "登录成功", ToastUtil.Position.TOP);
                            // Only this branch reports success to the caller; every failure path
                            // leaves the screen open.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showInfoToast(PhoneNumberLoginActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                        }
                    }
                })
        );
    }

    private void setAliasAndTags(String phone) {
        // The cast to int truncates the current time and is used only as the call's sequence
        // number. The alias is the user's sub value passed in from initData.
        JPushInterface.setAlias(getApplicationContext(), (int) System.currentTimeMillis(), phone);
    }

    /**
     * Shows a cancelable dialog with the message; its only button just dismisses it.
     */
    public void showMsgDialog(String msg) {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
