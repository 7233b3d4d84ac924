/*
 * Shows the user's security deposit and lets them ask for it back. onCreate binds the views and
 * starts getBalanceDetail, which shows the cached account detail first and then replaces it with a
 * fresh server copy. refundDeposit asks for confirmation before refundSecurityMoney sends the
 * refund request, and a success dialog then closes the screen. Both requests are registered
 * through addSub, and all view updates happen on the main thread.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.dalbetia.rkserverapi.resp.ErrorResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.utils.ToastUtil.Position;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DepositBackActivity extends BaseActivity {
    public final static int DEPOSIT_BACK_REQUEST_CODE = 180;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.depositText)
    TextView depositText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_back);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        getBalanceDetail();
    }

    /**
     * Two requests run in sequence. The CACHE read happens on an IO thread, the map step switches
     * to the main thread to fill depositText, then the chain moves back to IO for the SERVER read,
     * whose result is shown on the main thread. Each item the cache stream emits starts one server
     * request. If the cache stream emits nothing, the server is not queried; if it fails, the
     * server read is skipped and only the network toast appears.
     */
    private void getBalanceDetail() {
        addSub(RKServices.getPayService().getAccountDetail(this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AccountDetail, Boolean>() {
                    @Override
                    public Boolean call(AccountDetail accountDetail) {
                        // Runs on the main thread because of the preceding observeOn; the Boolean
                        // return only carries control on to the flatMap.
                        initDeposit(accountDetail);
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<AccountDetail>>() {
                    @Override
                    public Observable<AccountDetail> call(Boolean aBoolean) {
                        return RKServices.getPayService().getAccountDetail(DepositBackActivity.this, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountDetail>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from either the cache request or the server request ends here,
                        // and the text keeps whatever value it last had.
                        ToastUtil.showInfoToast(DepositBackActivity.this, getString(R.string.net_exception), Position.TOP);
                    }

                    @Override
                    public void onNext(AccountDetail accountDetail) {
                        initDeposit(accountDetail);
                    }
                }));
    }

    /**
     * A null detail leaves the text unchanged; otherwise the security money is shown through
     * String.valueOf with no extra formatting.
     */
    private void initDeposit(AccountDetail accountDetail) {
        if (accountDetail != null) {
            depositText.setText(String.valueOf(accountDetail.getSecurityMoney()));
        }
    }

    /**
     * Has the View-argument shape of a click handler. Only the positive button starts the refund;
     * the negative one just closes the dialog.
     */
    public void refundDeposit(View view) {
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(getString(R.string.refund_deposit_tips))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The confirmation dialog is dismissed before the request starts, so it
                        // does not stay over the progress dialog shown on subscribe.
                        refundSecurityMoney();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 退还押金
     */
    private void refundSecurityMoney() {
        // The first subscribeOn puts the request on an IO thread, while the later
        // subscribeOn(mainThread) makes the doOnSubscribe action run on the main thread, which the
        // progress dialog needs. The progress dialog is closed in onNext and in onError.
        addSub(RKServices.getPayService().refundSecurityMoney(this)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog("退款中");
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<ResponseBody>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(DepositBackActivity.this, getString(R.string.net_exception), Position.TOP);
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(Response<ResponseBody> orderResponse) {
                        cancelProgressDialog();
                        // HTTP 200 counts as success. Any other code is parsed as an ErrorResp so
                        // that the server's message can be shown. A null response, or one with no
                        // error body, falls back to the network toast.
                        if (orderResponse != null && orderResponse.code() == 200) {
                            new AlertDialogWrapper.Builder(DepositBackActivity.this)
                                    .setTitle(getString(R.string.please_note))
                                    .setCancelable(false)
                                    .setMessage("押金退还成功，将在24小时内退款到账。")
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The success dialog is not cancelable, so this
                                            // confirm is the only way out, and it finishes the
                                            // activity.
                                            DepositBackActivity.this.finish();
                                        }
                                    })
                                    .show();
                        }else if(orderResponse != null){
                            ErrorResp errorResp = new ErrorResp(orderResponse);
                            if (errorResp != null && errorResp.getError() != null) {
                                new AlertDialogWrapper.Builder(DepositBackActivity.this)
                                        .setTitle(getString(R.string.please_note))
                                        .setMessage(errorResp.getError().getMsg())
                                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            } else {
                                ToastUtil.showInfoToast(DepositBackActivity.this, getString(R.string.net_exception), Position.TOP);
                            }
                        }else {
                            ToastUtil.showInfoToast(DepositBackActivity.this, getString(R.string.net_exception), Position.TOP);
                        }
                    }
                }));
    }
}
