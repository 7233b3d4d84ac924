/*
 * Changes the user's password. A click on the change button runs the local checks in onClick. If
 * those pass, setPwd sends the original and new passwords to the user service under a progress
 * dialog. The screen closes only when the server reports success; every failure leaves it open
 * with a toast.
 */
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
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Password change screen. It requires the new and confirmation passwords to be non-empty and
 * equal, then sends the original password with the new one.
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
        // The activity itself handles the change button. onClick picks the action by switching on
        // the view id.
        pwdChange.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pwd_change:
                // Checks run in the order new password, confirmation, match, and stop at the first
                // failure. The original-password field is not checked here.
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
        // The server changes the password only when the original password is right.
        addSub(RKServices.getUserService().changePassword(this, originalPwd.getText().toString(), newPwd.getText().toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    // onStart runs synchronously inside subscribe on the calling main thread, so
                    // the dialog is up before the io-side request begins.
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("修改中");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Closes the dialog before reporting the failure, so it never stays on
                        // screen after an error.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(SetPwdActivity.this, getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BaseResp resp) {
                        cancelProgressDialog();
                        // State 0 is success; otherwise the server message is shown, or the
                        // network error text when there is none.
                        if (resp != null && resp.getState() == 0) {

                            ToastUtil.showInfoToast(SetPwdActivity.this,
                                    "密码设置成功",
                                    ToastUtil.Position.TOP);
                            // Finishes only on success. On any failure the screen stays open so
                            // the input can be corrected.
                            finish();
                        } else if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                            ToastUtil.showInfoToast(SetPwdActivity.this, resp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(SetPwdActivity.this,
                                    getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

}
