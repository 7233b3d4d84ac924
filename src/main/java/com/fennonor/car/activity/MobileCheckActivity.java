/*
 * Screen that confirms or changes a phone number with an SMS verification code. When the intent
 * carries a "LOGIN_INFO" extra, it sends the code using that login's token and updates the user
 * info. It then logs in again through the open platform, fetches the UE list and the user detail,
 * and returns RESULT_OK. Without the extra, it changes the current user's number, logs in again
 * from the locally stored user and shows a success dialog. Requests run on the io scheduler and
 * results arrive on the main thread, and every subscription goes through addSub. Once a code is
 * sent, a countdown locks the get-code control.
 */
package com.fennonor.car.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServerApi;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.content.RealmManager;
import com.dalbetia.rkserverapi.exception.BusinessError;
import com.dalbetia.rkserverapi.exception.InactiveError;
import com.dalbetia.rkserverapi.model.UserInfo;
import com.dalbetia.rkserverapi.po.User;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.dalbetia.rkserverapi.resp.GetAuthTokenResp;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MobileCheckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for starting this screen for a result; the login-info path reports success with
     * RESULT_OK.
     */
    public final static int MOBILE_CHECK_REQUEST_CODE = 107;
    /**
     * Countdown length in seconds; the timer emits COUNT_DOWN_SECOND + 1 values, from 120 down to
     * 0.
     */
    public final static int COUNT_DOWN_SECOND = 120;

    /**
     * Non-null only when the launching intent carries a "LOGIN_INFO" parcelable. Whether it is set
     * picks the branch in onCreate, onClick and checkMobile.
     */
    InactiveError.LoginInfo loginInfo;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.mobileNum)
    MaterialEditText mobileNum;
    @BindView(R.id.vericode)
    MaterialEditText vericode;
    @BindView(R.id.getVeriCode)
    TextView getVeriCode;
    @BindView(R.id.checkBtn)
    Button checkBtn;
    /**
     * The running countdown, kept so that starting a new one can cancel the previous one first.
     */
    Subscription subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_check);
        // Must run after setContentView so the views exist, and before initToolbar and the
        // listener setup, which use the bound fields.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // The get-code view uses this activity's onClick rather than a butterknife binding, so the
        // countdown can detach and reattach the listener.
        getVeriCode.setOnClickListener(this);
        if (getIntent() != null) {
            loginInfo = getIntent().getParcelableExtra("LOGIN_INFO");
        }
        // The title depends on the mode: verifying for a pending login or updating an existing
        // number.
        if (null != loginInfo) {
            setTitle(getString(R.string.mobile_check));
        } else {
            setTitle(getString(R.string.mobile_update));
        }
    }

    /**
     * Requests an SMS code for the entered number. With login info the request goes through
     * RKServerApi with the login token; otherwise it goes through the RKServices user service. A
     * 200 response starts the countdown. Any other response shows the server's message in a dialog
     * when ErrorResp yields one, and a network-error toast otherwise. A thrown error also gives
     * the toast.
     */
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(mobileNum.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        // The first subscribeOn(io) decides where the request runs. The later
        // subscribeOn(mainThread) makes doOnSubscribe show the progress dialog on the main thread,
        // and observeOn(mainThread) lets the subscriber touch views.
        addSub(((null != loginInfo) ?
                RKServerApi.getUserApi(this).getVerifyCode(loginInfo.getToken(), mobileNum.getText().toString()) :
                RKServices.getUserService().getVerifyCode(this, mobileNum.getText().toString()))
                .subscribeOn(Schedulers.io()).doOnSubscribe(() -> showProgressDialog("获取验证码中"))
                .subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(MobileCheckActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        cancelProgressDialog();
                        // Only status 200 counts as success; a 201 or 204, for example, takes the
                        // error branch.
                        if ((response != null) && (response.code() == 200)) {
                            countDownVeriCode();//开启倒计时
                        } else {
                            cancelProgressDialog();
                            if (response != null) {
                                ErrorResp errorResp = new ErrorResp(response);
                                if (errorResp.getError() != null) {
                                    new AlertDialogWrapper.Builder(MobileCheckActivity.this)
                                            .setTitle(getString(R.string.please_note))
                                            .setMessage(errorResp.getError().getMsg())
                                            .setPositiveButton(R.string.confirm, (dialog, which) -> dialog.dismiss()).show();
                                } else {
                                    ToastUtil.showInfoToast(MobileCheckActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                                }
                            } else {
                                ToastUtil.showInfoToast(MobileCheckActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }
                }));
    }

    /**
     * Both fields must be non-empty before any request is made. The rest of the method chains
     * dependent requests on the io scheduler, and each step runs only after the previous step
     * succeeds.
     */
    @OnClick(R.id.checkBtn)
    public void checkMobile() {
        if (TextUtils.isEmpty(mobileNum.getText())) {
            ToastUtil.showInfoToast(this, "请输入手机号码", ToastUtil.Position.TOP);
            return;
        }
        if (TextUtils.isEmpty(vericode.getText())) {
            ToastUtil.showInfoToast(this, "请输入验证码", ToastUtil.Position.TOP);
            return;
        }

        if (null != loginInfo) {
            // Login path: update the info with the token, number and code. On 200, log in with the
            // open-platform fields from loginInfo. With a non-empty token, call getUEList(0, 999)
            // from the server, then fetch the user detail, then return RESULT_OK.
            addSub(RKServices.getUserService()
                    .updateRealUserInfo(this, loginInfo.getToken(), mobileNum.getText().toString(), vericode.getText().toString(), null, null, null)
                    .subscribeOn(Schedulers.io()).doOnSubscribe(() -> showProgressDialog("验证手机号码中"))
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                    .flatMap(new Func1<Response<ResponseBody>, Observable<GetAuthTokenResp>>() {
                        @Override
                        public Observable<GetAuthTokenResp> call(Response<ResponseBody> response) {
                            if (response != null && response.code() == 200) {
                                return RKServices.getUserService()
                                        .loginWithOpenPlatform(MobileCheckActivity.this, loginInfo.getOpenType(), loginInfo.getOpenId(), loginInfo.getNickname(),
                                                loginInfo.getHeadimgUrl(), loginInfo.getGender(), loginInfo.getProvince(), loginInfo.getCity(), loginInfo.getCountry());
                            } else {
                                if (response != null) {
                                    ErrorResp errorResp = new ErrorResp(response);
                                    if (errorResp.getError() != null) {
                                        // Failures are turned into BusinessError so that onError
                                        // shows the message in an alert instead of the generic
                                        // network toast.
                                        return Observable.error(new BusinessError(errorResp.getError().getMsg()));
                                    }
                                }
                                // Fallback text used when the response is null or carries no
                                // readable error.
                                return Observable.error(new BusinessError("验证手机号码失败"));
                            }
                        }
                    }).observeOn(Schedulers.io())
                    .flatMap(new Func1<GetAuthTokenResp, Observable<UeListResp>>() {
                        @Override
                        public Observable<UeListResp> call(GetAuthTokenResp authTokenResp) {
                            // A login counts as successful only when the returned token is
                            // non-empty. Otherwise the response's own error message is used, or
                            // the net_exception string when there is none.
                            if (null != authTokenResp && (!TextUtils.isEmpty(authTokenResp.getToken()))) {
                                return RKServices.getUserService().getUEList(MobileCheckActivity.this, 0, 999, DataSource.SERVER);
                            } else {
                                return Observable.error(new BusinessError((null != authTokenResp) && (null != authTokenResp.getError()) ?
                                        authTokenResp.getError().getMsg() : getString(R.string.net_exception)));
                            }
                        }
                    }).observeOn(Schedulers.io()).flatMap(new Func1<UeListResp, Observable<UserInfo>>() {
                        @Override
                        public Observable<UserInfo> call(UeListResp ueListResp) {
                            // The UE list result is not read; this step only makes the user detail
                            // fetch wait until the list request has succeeded.
                            return RKServices.getUserService().getUserDetail(MobileCheckActivity.this, DataSource.SERVER);
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<UserInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            // A BusinessError carries a message meant for the user; any other
                            // throwable, such as an IO failure, is reported as a network error.
                            if (e instanceof BusinessError) {
                                showAlertDialog(e.getMessage());
                            } else {
                                ToastUtil.showInfoToast(MobileCheckActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }

                        @Override
                        public void onNext(UserInfo userInfo) {
                            // Tells the activity that started this screen for a result that
                            // verification and login succeeded.
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }));
        } else {
            // Change-number path: update the info without a token. On 200, read the stored user
            // with RealmManager.queryUser, then log in again with that user's credentials.
            addSub(RKServices.getUserService().updateRealUserInfo(this, mobileNum.getText().toString(), vericode.getText().toString(), null, null, null)
                    .subscribeOn(Schedulers.io()).doOnSubscribe(() -> showProgressDialog("变更手机号码中"))
                    .subscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.io())
                    .flatMap(new Func1<Response<ResponseBody>, Observable<User>>() {
                        @Override
                        public Observable<User> call(Response<ResponseBody> response) {
                            if (response != null && response.code() == 200) {
                                // queryUser runs when this function runs, which is on the io
                                // thread chosen by the preceding observeOn.
                                return Observable.just(RealmManager.queryUser(MobileCheckActivity.this));
                            } else {
                                if (response != null) {
                                    ErrorResp errorResp = new ErrorResp(response);
                                    if (errorResp.getError() != null) {
                                        return Observable.error(new BusinessError(errorResp.getError().getMsg()));
                                    }
                                }
                                return Observable.error(new BusinessError("验证手机号码失败"));
                            }
                        }
                    }).observeOn(Schedulers.io()).flatMap(new Func1<User, Observable<GetAuthTokenResp>>() {
                        @Override
                        public Observable<GetAuthTokenResp> call(User user) {
                            // Accounts with both a phone number and a password log in with the
                            // number just verified and the password. Otherwise the stored
                            // open-platform fields are used.
                            if ((null != user.getPhoneNumber()) && (null != user.getPassword())) {
                                // The login uses the newly entered number from the input field,
                                // paired with the stored password.
                                return RKServices.getUserService().getAuthToken(MobileCheckActivity.this, mobileNum.getText().toString(), user.getPassword());
                            } else {
                                return RKServices.getUserService().loginWithOpenPlatform(MobileCheckActivity.this, user.getOpenType(), user.getOpenId(), user.getNickname(),
                                        user.getHeadimgUrl(), user.getGender(), user.getProvince(), user.getCity(), user.getCountry());
                            }
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GetAuthTokenResp>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            if (e instanceof BusinessError) {
                                showAlertDialog(e.getMessage());
                            } else {
                                ToastUtil.showInfoToast(MobileCheckActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }

                        @Override
                        public void onNext(GetAuthTokenResp authTokenResp) {
                            // Success again requires a non-empty token. No result code is set in
                            // this path, and the activity finishes only when the user confirms the
                            // dialog.
                            cancelProgressDialog();
                            if (null != authTokenResp && (!TextUtils.isEmpty(authTokenResp.getToken()))) {
                                new AlertDialogWrapper.Builder(MobileCheckActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage("变更手机号成功")
                                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                            dialog.dismiss();
                                            finish();
                                        }).show();
                            } else {
                                showAlertDialog("变更手机号失败");
                            }
                        }
                    }));
        }
    }


    /**
     * 获取验证码倒计时
     */
    private void countDownVeriCode() {
        // Cancelling any running countdown keeps two timers from writing the label at the same
        // time.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Disabling the control blocks further code requests until the countdown completes or
        // fails.
        cancelVeriCodeListener();
        // interval(0, 1s) emits 0 at once and then 1, 2, and so on each second. Mapped through 120
        // - n, the label reads 120, 119, … 1 and finally 0.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return COUNT_DOWN_SECOND - aLong.intValue();
                    }
                }).take(COUNT_DOWN_SECOND + 1)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onError(Throwable e) {
                        setGetVeriCodeListener();
                    }

                    @Override
                    public void onNext(Integer aLong) {
                        // At 0 the label goes back to the get-code text instead of showing "0".
                        if (aLong <= 0) {
                            getVeriCode.setText(getString(R.string.get_vericode));
                        } else {
                            getVeriCode.setText(String.valueOf(aLong));
                        }
                    }
                });
        // Registered through addSub like the request subscriptions.
        addSub(subscription);
    }


    /**
     * Restores the click handler and enabled state that cancelVeriCodeListener removes.
     */
    public void setGetVeriCodeListener() {
        getVeriCode.setOnClickListener(this);
        getVeriCode.setEnabled(true);
        getVeriCode.setClickable(true);
    }

    public void cancelVeriCodeListener() {
        getVeriCode.setOnClickListener(null);
        getVeriCode.setEnabled(false);
        getVeriCode.setClickable(false);
    }

    /**
     * Maps 1 to 0 and every other value to 1; for example, 2 gives 1 and 0 gives 1.
     */
    private int mergeGender(int gender) {
        if (gender == 1)
            return 0;
        else return 1;
    }
}
