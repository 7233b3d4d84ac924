package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Password change screen. It requires the new and confirmation passwords to be non-empty and
 * equal, then sends the new password.
 */
public class SetPwdActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.originalPwd)
    MaterialEditText originalPwd;
    @BindView(R.id.newPwd)
    MaterialEditText newPwd;
    @BindView(R.id.confirmPwd)
    MaterialEditText confirmPwd;
    @BindView(R.id.pwd_change)
    Button pwdChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        ButterKnife.bind(this);

        initToolbar(toolbar);
        pwdChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_change:
                // Checks run in order, and only the first failing one is shown as a toast.
                if (TextUtils.isEmpty(newPwd.getText().toString())) {
                    ToastUtil.showInfoToast(getApplicationContext(),
                            getString(R.string.newpwd_required), ToastUtil.Position.TOP);
                } else if (TextUtils.isEmpty(confirmPwd.getText().toString())) {
                    ToastUtil.showInfoToast(getApplicationContext(),
                            getString(R.string.confirmpwd_required), ToastUtil.Position.TOP);
                } else if (!newPwd.getText().toString().equals(confirmPwd.getText().toString())) {
                    ToastUtil.showInfoToast(getApplicationContext(),
                            getString(R.string.pwdck), ToastUtil.Position.TOP);
                } else {
                    setPwd();
                }
                break;
        }
    }

    private void setPwd() {
        // Only the new password is sent with this request.
        addSub(RKServices.getUserService().updateUserPSW(this, newPwd.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {

                    }

                    // onStart runs on the subscribing thread before the request starts. Here that
                    // is the main thread from the click, so the dialog is shown from the UI
                    // thread.
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("修改中");
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(SetPwdActivity.this, getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        cancelProgressDialog();
                        // Only HTTP 200 counts as success. Any other code, including other 2xx
                        // codes, shows the network error text.
                        if (responseBodyResponse.code() == 200) {

                            ToastUtil.showInfoToast(SetPwdActivity.this,
                                    "密码设置成功",
                                    ToastUtil.Position.TOP);
                            finish();
                        } else {
                            ToastUtil.showInfoToast(SetPwdActivity.this,
                                    getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

}
