package com.fennonor.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.dalbetia.login.LoginSDK;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.dalbetia.rkserverapi.exception.InactiveError;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The login hub, opened for result (request 91) wherever a login is needed. It leads to the phone
 * login, registration (whose new account is then logged in here), the password reset, and WeChat
 * sign-in: the identity WeChat hands back goes to the open-platform login; an account still
 * INACTIVE verifies a phone in MobileCheckActivity, an active one not yet bound (IS_BIND) is
 * offered MoblieBindOpenPlatformActivity to bind the user's earlier phone account. A successful
 * login returns RESULT_OK with the extra LOGIN_SUCCESS = "LOGIN_SUCCESS".
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    private static final int PHONE_LOGIN_REQUEST_CODE = 1;
    private static final int REGISTER_REQUEST_CODE = 2;
    private static final int WECHAT_LOGIN_REQUEST_CODE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initToolbar((Toolbar) findViewById(R.id.toolbar));
        findViewById(R.id.loginLayout).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.findPwd).setOnClickListener(this);
        findViewById(R.id.wxLogin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginLayout:
                startActivityForResult(new Intent(this, PhoneNumberLoginActivity.class), PHONE_LOGIN_REQUEST_CODE);
                break;
            case R.id.register:
                startActivityForResult(new Intent(this, RegisterActivity.class), REGISTER_REQUEST_CODE);
                break;
            case R.id.findPwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.wxLogin:
                weChatLogin();
                break;
        }
    }

    /**
     * Asks WeChat, through the sign-in SDK, for the user's identity; it answers onActivityResult.
     */
    private void weChatLogin() {
        if (TextUtils.isEmpty(LoginSDK.WECHAT_APP_ID)) {
            ToastUtil.showInfoToast(this, "请先安装微信客户端", ToastUtil.Position.TOP);
            return;
        }
        LoginSDK.weChatLogin(this, WECHAT_LOGIN_REQUEST_CODE);
    }

    /**
     * Signs the WeChat identity in. An INACTIVE account goes on to the phone check with its
     * LOGIN_INFO; an active one is done, unless its earlier phone account is not bound yet.
     */
    private void openPlatformLogin(String openId, String nickname) {
        addSub(RKServices.getUserService().loginWithOpenPlatform(this, LoginSDK.OPEN_TYPE_WECHAT, openId, nickname,
                null, 0, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAuthTokenResp>() {
                    @Override
                    public void onStart() {
                        showProgressDialog("登录中...");
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (e instanceof InactiveError) {
                            startActivityForResult(new Intent(UserLoginActivity.this, MobileCheckActivity.class)
                                    .putExtra("LOGIN_INFO", ((InactiveError) e).getLoginInfo()), MobileCheckActivity.MOBILE_CHECK_REQUEST_CODE);
                        } else {
                            ToastUtil.showInfoToast(UserLoginActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }
                    }

                    @Override
                    public void onNext(GetAuthTokenResp resp) {
                        if (resp == null || TextUtils.isEmpty(resp.getToken())) {
                            ToastUtil.showInfoToast(UserLoginActivity.this,
                                    resp != null && resp.getError() != null ? resp.getError().getMsg() : getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        } else if (PreferenceUtils.getPrefBoolean(UserLoginActivity.this, "IS_BIND", false)) {
                            loginSuccess();
                        } else {
                            startActivityForResult(new Intent(UserLoginActivity.this, MoblieBindOpenPlatformActivity.class),
                                    MoblieBindOpenPlatformActivity.BIND_MOBILE_REQUEST_CODE);
                        }
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MoblieBindOpenPlatformActivity.BIND_MOBILE_REQUEST_CODE) {
            // Signed in by WeChat either way; declining the binding only leaves the earlier
            // account's vehicles out.
            loginSuccess();
            return;
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHONE_LOGIN_REQUEST_CODE:
            case MobileCheckActivity.MOBILE_CHECK_REQUEST_CODE:
                loginSuccess();
                break;
            case WECHAT_LOGIN_REQUEST_CODE:
                if (data != null) {
                    openPlatformLogin(data.getStringExtra(LoginSDK.OPEN_ID), data.getStringExtra(LoginSDK.NICKNAME));
                }
                break;
            case REGISTER_REQUEST_CODE:
                if (data != null) {
                    login(data.getStringExtra(RegisterActivity.REGISTER_USER_NAME),
                            data.getStringExtra(RegisterActivity.REGISTER_PASSWORD));
                }
                break;
        }
    }

    /**
     * Logs the newly registered account in; on failure the user stays here to log in by phone.
     */
    private void login(String phoneNumber, String password) {
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(password)) {
            return;
        }
        addSub(RKServices.getUserService().getAuthToken(this, phoneNumber, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAuthTokenResp>() {
                    @Override
                    public void onStart() {
                        showProgressDialog("登录中...");
                    }

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(UserLoginActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(GetAuthTokenResp resp) {
                        if (resp != null && !TextUtils.isEmpty(resp.getToken())) {
                            loginSuccess();
                        } else {
                            ToastUtil.showInfoToast(UserLoginActivity.this,
                                    resp != null && resp.getError() != null ? resp.getError().getMsg() : getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void loginSuccess() {
        Intent data = new Intent();
        data.putExtra(LOGIN_SUCCESS, LOGIN_SUCCESS);
        setResult(RESULT_OK, data);
        finish();
    }
}
