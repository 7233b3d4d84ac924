/*
 * Links a phone account to the open platform. The register button checks that both fields are
 * filled, sends the bind request on an IO thread and handles the reply on the main thread. A reply
 * with a non-empty token sets the IS_BIND preference, registers a JPush alias from the user's sub,
 * then loads the UE list from the server. Only when that list has non-null data5 does the activity
 * finish with RESULT_OK. Errors appear in a message dialog, and every way back goes through a
 * confirm dialog.
 */
package com.fennonor.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.dalbetia.rkserverapi.exception.RetrofitException;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.StatusBarModeUtils;
import com.fennonor.car.utils.ToastUtil;

import java.io.IOException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class MoblieBindOpenPlatformActivity extends BaseActivity {

    public static final int BIND_MOBILE_REQUEST_CODE = 112;
    public static final String BIND_MOBILE_AUTH_TOKEN = "BIND_MOBILE_AUTH_TOKEN";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.username)
    MaterialEditText username;
    @BindView(R.id.password)
    MaterialEditText password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobiel_bind_open_platform);
        // ButterKnife.bind fills toolbar, username and password from the layout, so it must run
        // after setContentView and before initToolbar reads toolbar.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        tranStatusBar();
        StatusBarModeUtils.setStatusBarMode(this, true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key never closes the screen directly; it
        // only closes through the dialog's confirm button.
        showDialog();
    }

    @Override
    protected void clickBackArrow() {
        // The toolbar arrow takes the same confirmation path as the back key.
        showDialog();
    }

    private void showDialog() {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage("是否取消绑定历史账号？只有绑定历史账号后才能使用已经添加的车辆")
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // No result is set before finish, so the caller receives
                    // Activity.RESULT_CANCELED.
                    finish();
                })
                .show();

    }

    @OnClick(R.id.register)
    public void register() {

        // TextUtils.isEmpty is true only for null or zero-length text, so input made only of
        // spaces passes both checks and is sent to the server.
        if (TextUtils.isEmpty(username.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }

        if (TextUtils.isEmpty(password.getText())) {
            ToastUtil.showInfoToast(this, "请输入密码", ToastUtil.Position.TOP);
            return;
        }

        bindWithOpenPlatform();
    }

    private void bindWithOpenPlatform() {
        // The request runs on the IO scheduler and every callback below runs on the main thread,
        // which lets them touch views and show dialogs.
        RKServices.getUserService()
                .bindPhoneWithOpenPlatform(this, username.getText().toString(), password.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GetAuthTokenResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    // The server's message is shown for a RetrofitException whose body parses with a
                    // non-null error. Any other failure, or a body that cannot be read, shows
                    // net_exception.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof RetrofitException) {
                            RetrofitException error = (RetrofitException) e;
                            try {
                                GetAuthTokenResp mPhoneCodeResp = error.getErrorBodyAs(GetAuthTokenResp.class);
                                if (mPhoneCodeResp != null && mPhoneCodeResp.getError() != null) {
                                    showMsgDialog(mPhoneCodeResp.getError().getMsg());
                                    return;
                                }
                            } catch (IOException mE) {
                                ThrowableExtension.printStackTrace(mE);
                            }
                        }
                        showMsgDialog(getString(R.string.net_exception));
                    }

                    @Override
                    public void onNext(GetAuthTokenResp getAuthTokenResp) {
                        // Success needs a non-empty token. A reply without one is treated as a
                        // failure even though the call itself succeeded, and the server's error
                        // message is shown if the reply carries one.
                        if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getToken())) {
                            // IS_BIND is stored before the UE list loads, so it stays true even if
                            // that later load fails.
                            PreferenceUtils.setPrefBoolean(MoblieBindOpenPlatformActivity.this, "IS_BIND", true);
                            initData(getAuthTokenResp);
                        } else {
                            showMsgDialog(
                                    getAuthTokenResp != null && getAuthTokenResp.getError() != null ? getAuthTokenResp.getError().getMsg() : getString(R.string.net_exception)
                            );
                        }
                    }
                });
    }

    private void setAliasAndTags(String tags) {
        // The current time in milliseconds is cast to int, keeping only its low 32 bits, so this
        // value can be negative; the alias is the string passed in.
        JPushInterface.setAlias(getApplicationContext(), (int) System.currentTimeMillis(), tags);
    }

    private void initData(GetAuthTokenResp getAuthTokenResp) {
        // The alias is set only when the reply carries a user; the UE list is loaded in either
        // case.
        if (getAuthTokenResp != null && !TextUtils.isEmpty(getAuthTokenResp.getToken()) && getAuthTokenResp.getUser() != null) {
            setAliasAndTags(String.valueOf(getAuthTokenResp.getUser().getSub()));
        }
        loadUEList();
    }

    private void loadUEList() {
        // The later subscribeOn(mainThread) decides the thread of doOnSubscribe, so the progress
        // dialog is shown on the main thread, while the earlier subscribeOn(io) still runs the
        // request itself on the IO scheduler.
        RKServices.getUserService().getUEList(this, 0, 999, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("页面跳转中...");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The progress dialog is cancelled on both the error path and the data
                        // path before any message is shown.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(MoblieBindOpenPlatformActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        cancelProgressDialog();
                        // Only a list with non-null data5 completes the flow: RESULT_OK goes to
                        // the caller and this screen closes. Otherwise the user stays here with a
                        // toast.
                        if (ueListResp != null && ueListResp.getData5() != null) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showInfoToast(MoblieBindOpenPlatformActivity.this, "初始化失败，请重新登录", ToastUtil.Position.TOP);
                        }
                    }
                });
    }

    public void showMsgDialog(String error) {
        // The single confirm button only dismisses the dialog, leaving the user on this screen to
        // retry.
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(error)
                .setPositiveButton(R.string.confirm, (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }
}
