/*
 * Wallet summary screen. It sizes two banner layouts from the screen width, shows the total
 * balance and whether a deposit is paid, and routes taps to the balance, recharge or deposit
 * screens. Account data uses the same cache-then-server sequence as the balance screen and is
 * fetched again whenever a started activity returns. The deposit button picks its target by
 * reading the status label's text, so that text is the state initMyWallet and doWithDeposit share.
 */
package com.fennonor.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.AccountDetail;
import com.fennonor.car.R;
import com.fennonor.car.utils.ToastUtil;
import com.fennonor.car.widgets.NumberTextWrapper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyWalletActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.balance)
    TextView balance;
    @BindView(R.id.balanceUnit)
    TextView balanceUnit;
    @BindView(R.id.depositLayout)
    LinearLayout depositLayout;
    @BindView(R.id.walletLayout)
    LinearLayout walletLayout;
    @BindView(R.id.depositStatus)
    TextView depositStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        ButterKnife.bind(this);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) walletLayout.getLayoutParams();
        // Both layouts get a height of width × 409 / 1024 in integer arithmetic; a 1080-pixel-wide
        // screen gives 441720 / 1024 = 431 pixels. The params objects are edited in place before
        // the first layout pass, which then uses the new height.
        layoutParams.height = getScreenWidth() * 409 / 1024;
        LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) depositLayout.getLayoutParams();
        layoutParams1.height = getScreenWidth() * 409 / 1024;
        initToolbar(toolbar);
        getBalanceDetail();
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    private void getBalanceDetail() {
        addSub(RKServices.getPayService().getAccountDetail(this, DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<AccountDetail, Boolean>() {
                    @Override
                    public Boolean call(AccountDetail accountDetail) {
                        initMyWallet(accountDetail);
                        return true;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Boolean, Observable<AccountDetail>>() {
                    @Override
                    public Observable<AccountDetail> call(Boolean aBoolean) {
                        return RKServices.getPayService().getAccountDetail(MyWalletActivity.this, DataSource.SERVER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountDetail>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(MyWalletActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(AccountDetail o) {
                        initMyWallet(o);
                    }
                })
        );
    }

    private void initMyWallet(AccountDetail o) {
        if (o != null) {
            // The total is the float sum of the unlock, ordinary and virtual balances, handed to
            // NumberTextWrapper for display.
            float totalBalance = o.getUnlockBalance() + o.getBalance() + o.getVirtualBalance();
            new NumberTextWrapper().setText(balance, totalBalance);
            balanceUnit.setText("元");
            // Only a deposit above zero sets the paid status string; zero and negative amounts
            // both set the unpaid one.
            if (o.getSecurityMoney() == 0) {
                depositStatus.setText("未交");
            } else {
                if (o.getSecurityMoney() > 0) {
                    depositStatus.setText("已交");
                } else {
                    depositStatus.setText("未交");
                }
            }
        }
    }

    public void toMyBalance(View view) {
        Intent intent = new Intent(this, MyBalanceActivity.class);
        startActivityForResult(intent, MyBalanceActivity.MY_BALANCE_REQUEST_CODE);
    }

    public void toRecharge(View view) {
        Intent intent = new Intent(this, RechargeActivity.class);
        startActivityForResult(intent, 182);
    }

    public void doWithDeposit(View view) {
        // The branch follows the label text written by initMyWallet; if the text matches neither
        // status string, the tap does nothing.
        if ("未交".equals(depositStatus.getText().toString())) {
            Intent intent = new Intent(this, PayDepositActivity.class);
            startActivityForResult(intent, 181);
        } else {
            if ("已交".equals(depositStatus.getText().toString())) {
                Intent intent = new Intent(this, DepositBackActivity.class);
                startActivityForResult(intent, 180);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes for any return, so the request codes 183, 182, 181 and 180 used in this class
        // are never told apart.
        getBalanceDetail();
    }
}
