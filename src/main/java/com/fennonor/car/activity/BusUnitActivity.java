/*
 * Shows the status of the device's data unit. On create it binds the views, sets the toolbar,
 * reads the current device from the application and requests the data unit info for its serial
 * number. The reply is handled on the main thread. Each non-empty field fills one of seven text
 * views, and health values are colored normal or red. An offline status turns the status values
 * red. A failed call or an error state shows the server message or a generic network-error toast.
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

public class BusUnitActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set in onCreate before the request, and read by getGPSDetail for the serial number.
     */
    private UeInfo ueInfo;
    @BindView(R.id.content1)
    TextView content1;
    @BindView(R.id.content2)
    TextView content2;
    @BindView(R.id.content3)
    TextView content3;
    @BindView(R.id.content4)
    TextView content4;
    @BindView(R.id.content5)
    TextView content5;
    @BindView(R.id.content6)
    TextView content6;
    @BindView(R.id.content7)
    TextView content7;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_unit);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // Must be assigned before getGPSDetail, which dereferences it.
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        getGPSDetail();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void getGPSDetail() {
        // subscribeOn(io) runs the request on the io scheduler. The later subscribeOn(mainThread)
        // makes the doOnSubscribe action that shows the loading dialog run on the main thread.
        // observeOn(mainThread) delivers the reply there too.
        addSub(RKServices.getUeService().getDataUnitInfo(this, ueInfo.getUeSn()).subscribeOn(Schedulers.io()).doOnSubscribe(new Action0() {
            @Override
            public void call() {
                showProgressDialog(getString(R.string.loading));
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DataUnitInfoResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                ToastUtil.showInfoToast(BusUnitActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
            }

            @Override
            public void onNext(DataUnitInfoResp resp) {
                cancelProgressDialog();
                // Success needs state 0 and a data object. Otherwise the toast shows the
                // response's message if it has one, and the network-error string if not.
                if (resp != null && resp.getState() == 0 && resp.getData() != null) {
                    DataUnitInfo dataUnitInfo = resp.getData();
                    if (!TextUtils.isEmpty(dataUnitInfo.getIMEI())) {
                        content1.setText(dataUnitInfo.getIMEI());
                    }
                    // Only the value "0" means normal. An empty value or any other value shows the
                    // abnormal text in red.
                    if (!TextUtils.isEmpty(dataUnitInfo.getOutElecStatus()) && "0".equals(dataUnitInfo.getOutElecStatus())) {
                        content2.setText("正常");
                        content2.setTextColor(getResources().getColor(R.color.secondary_text));
                    } else {
                        content2.setText("异常");
                        content2.setTextColor(getResources().getColor(R.color.red));
                    }
                    if (!TextUtils.isEmpty(dataUnitInfo.getGpsBattery())) {
                        // The raw battery value is scaled with integer division so that 9 gives
                        // 100%. For example, "6" gives 600 / 9 = 66, shown as "66%". A non-numeric
                        // value makes parseInt throw NumberFormatException.
                        int gpsBatteryPercent = Integer.parseInt(dataUnitInfo.getGpsBattery()) * 100 / 9;
                        content3.setText(gpsBatteryPercent + "%");

                    }
                    if (!TextUtils.isEmpty(dataUnitInfo.getGpsSignal())) {
                        // The signal value is shown unchanged over 10, for example "7/10".
                        content4.setText(dataUnitInfo.getGpsSignal() + "/10");

                    }
                    if (!TextUtils.isEmpty(dataUnitInfo.getGpsSatellite())) {
                        int satelliteCount = Integer.parseInt(dataUnitInfo.getGpsSatellite());
                        // The chain covers every count. 6 or more picks the strongest text and 5
                        // the next. 4 picks the next one. 3 or fewer, including negative counts,
                        // picks the weakest text in red.
                        if (satelliteCount >= 6) {
                            content5.setTextColor(getResources().getColor(R.color.secondary_text));
                            content5.setText(getString(R.string.bus_gps_ok_strength4, String.valueOf(satelliteCount)));
                        } else if (satelliteCount > 4) {
                            content5.setTextColor(getResources().getColor(R.color.secondary_text));
                            content5.setText(getString(R.string.bus_gps_ok_strength3, String.valueOf(satelliteCount)));
                        } else if (satelliteCount == 4) {
                            content5.setTextColor(getResources().getColor(R.color.secondary_text));
                            content5.setText(getString(R.string.bus_gps_ok_strength2, String.valueOf(satelliteCount)));
                        } else if (satelliteCount <= 3) {
                            content5.setTextColor(getResources().getColor(R.color.red));
                            content5.setText(getString(R.string.bus_gps_ok_strength1, String.valueOf(satelliteCount)));
                        }
                    }

                    if (!TextUtils.isEmpty(dataUnitInfo.getLastReportTime())) {
                        content7.setText(dataUnitInfo.getLastReportTime());
                    }
                    // Runs after the other fields so that, when offline, its red overrides the
                    // normal color set above on content2 to content5. Any status other than "0"
                    // counts as offline. content1 keeps its color.
                    if (!TextUtils.isEmpty(dataUnitInfo.getOnlineStatus())) {
                        if ("0".equals(dataUnitInfo.getOnlineStatus())) {
                            content6.setText(getString(R.string.online_status));
                        } else {
                            content6.setText(getString(R.string.offline_status));
                            content2.setTextColor(getResources().getColor(R.color.red));
                            content3.setTextColor(getResources().getColor(R.color.red));
                            content4.setTextColor(getResources().getColor(R.color.red));
                            content5.setTextColor(getResources().getColor(R.color.red));
                            content6.setTextColor(getResources().getColor(R.color.red));
                            content7.setTextColor(getResources().getColor(R.color.red));
                        }
                    }

                } else {
                    if (resp != null && !TextUtils.isEmpty(resp.getMessage())) {
                        ToastUtil.showInfoToast(BusUnitActivity.this, resp.getMessage(), ToastUtil.Position.TOP);
                    } else {
                        ToastUtil.showInfoToast(BusUnitActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }
                }
            }
        }));
    }
}
