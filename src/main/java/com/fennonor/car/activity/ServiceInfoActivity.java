/*
 * Shows the data service details for the current device: SIM number, monthly data allowance, data
 * used and service expiry. onCreate reads the current device info from the application, then at
 * once requests the data unit record for that device's serial number. The response fills the four
 * text views on the UI thread. If the request fails or the server reports a non-zero state, a
 * toast is shown instead.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class ServiceInfoActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.simNumText)
    TextView simNumText;
    @BindView(R.id.curMonthFlowText)
    TextView curMonthFlowText;
    @BindView(R.id.usededFlowText)
    TextView usededFlowText;
    @BindView(R.id.serviceExpireText)
    TextView serviceExpireText;

    /**
     * The device whose service is shown. It is read once in onCreate and supplies the request key.
     */
    private UeInfo ueInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_info);
        ButterKnife.bind(this);

        initToolbar(toolbar);

        // Must be set before getGPSDetail runs, since the request uses its serial number.
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);

        getGPSDetail();
    }

    /**
     * Fetches the data unit record for ueInfo's serial number. doOnSubscribe, placed before
     * subscribeOn(mainThread), shows the progress dialog on the UI thread, while the call itself
     * is subscribed on io.
     */
    private void getGPSDetail() {
        addSub(RKServices.getUeService().getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        showProgressDialog(getString(R.string.loading));
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataUnitInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(ServiceInfoActivity.this,
                                getString(R.string.net_exception),
                                ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        cancelProgressDialog();
                        // Same state rule as the other screens: 0 is success, otherwise the server
                        // message, otherwise the network error text.
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState() == 0) {
                            DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
                            // A successful response with no data leaves the screen unchanged and
                            // shows no toast.
                            if (dataUnitInfo != null) {
                                // Each field is written only if non-empty, so a missing value
                                // keeps whatever text the layout gave that view.
                                if (!TextUtils.isEmpty(dataUnitInfo.getSimPhone())) {
                                    simNumText.setText(dataUnitInfo.getSimPhone());
                                }
                                if (!TextUtils.isEmpty(dataUnitInfo.getTotalFlow())) {
                                    // Flow values arrive as strings and get a unit suffix. For
                                    // example, "500" is shown as "500 MB".
                                    curMonthFlowText.setText(dataUnitInfo.getTotalFlow() + " MB");
                                }
                                if (!TextUtils.isEmpty(dataUnitInfo.getUsedFlow())) {
                                    usededFlowText.setText(dataUnitInfo.getUsedFlow() + " MB");
                                }
                                if (!TextUtils.isEmpty(dataUnitInfo.getExpireDate())) {
                                    serviceExpireText.setText(dataUnitInfo.getExpireDate());
                                }
                            }
                        } else if (dataUnitInfoResp != null && !TextUtils.isEmpty(dataUnitInfoResp.getMessage())) {
                            ToastUtil.showInfoToast(ServiceInfoActivity.this,
                                    dataUnitInfoResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(ServiceInfoActivity.this,
                                    getString(R.string.net_exception),
                                    ToastUtil.Position.TOP);
                        }
                    }
                }));
    }
}
