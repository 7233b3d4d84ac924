/*
 * Shows the account balance split into three parts, plus their total. getBalanceDetail first
 * displays the cached AccountDetail on the main thread, then requests the server copy on the IO
 * scheduler and displays that too. The screen therefore shows cached figures at once and fresh
 * ones later. The fetch runs on create and again after any activity started from here returns,
 * whatever its request or result code.
 */
package com.fennonor.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.NumberTextWrapper;

import java.text.DecimalFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyBalanceActivity extends BaseActivity {
    public static final int MY_BALANCE_REQUEST_CODE = 183;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.totalBalanceText)
    TextView totalBalanceText;
    @BindView(R.id.unlockBalanceText)
    TextView unlockBalanceText;
    @BindView(R.id.balanceText)
    TextView balanceText;
    @BindView(R.id.virtualBalanceText)
    TextView virtualBalanceText;
    /**
     * Formats each part with exactly two decimals, for example 12.5f becomes "12.50" and 3f
     * becomes "3.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_balance);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        getBalanceDetail();
    }

    private void getBalanceDetail() {
        addSub(RKServices.getPayService().getAccountDetail(this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AccountDetail, Boolean>() {
                    @Override
                    public Boolean call(AccountDetail accountDetail) {
                        initMyBalance(accountDetail);
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<AccountDetail>>() {
                    @Override
                    public Observable<AccountDetail> call(Boolean aBoolean) {
                        return RKServices.getPayService().getAccountDetail(MyBalanceActivity.this, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountDetail>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(MyBalanceActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(AccountDetail o) {
                        initMyBalance(o);
                    }
                })
        );
    }

    private void initMyBalance(AccountDetail o) {
        // A null detail leaves the figures already on screen unchanged.
        if (o != null) {
            float unlockBalance = o.getUnlockBalance();
            float balance = o.getBalance();
            float virtualBalance = o.getVirtualBalance();
            // The total is the float sum of the three parts, for example 10 + 5.5 + 2 gives 17.5.
            // It goes to NumberTextWrapper instead of the two-decimal format used for the parts.
            new NumberTextWrapper().setText(totalBalanceText, unlockBalance + balance + virtualBalance);
            unlockBalanceText.setText(decimalFormat.format(unlockBalance));
            balanceText.setText(decimalFormat.format(balance));
            virtualBalanceText.setText(decimalFormat.format(virtualBalance));
        }
    }

    public void toRecharge(View view) {
        Intent intent = new Intent(this, RechargeActivity.class);
        // onActivityResult does not check request codes, so 182 is never compared in this class.
        startActivityForResult(intent, 182);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes after every return, including a cancelled recharge.
        getBalanceDetail();
    }
}
