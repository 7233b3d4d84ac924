/*
 * Shows one battery reading for the current device. On create it binds the layout views, sets up
 * the toolbar and asks the server service for the battery detail by the device serial number. The
 * reply arrives on the main thread. There the current, state of charge, temperature and voltage
 * are formatted with their units, and the report time becomes a display string. A failed call or a
 * non-zero state shows a toast instead.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.BatteryDetailResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.ToastUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BatteryStatusActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.batteryCurrent)
    TextView mBatteryCurrent;
    @BindView(R.id.batterySoc)
    TextView mBatterySoc;
    @BindView(R.id.batteryTemperature)
    TextView mBatteryTemperature;
    @BindView(R.id.batteryVoltage)
    TextView mBatteryVoltage;
    @BindView(R.id.reportTime)
    TextView mReportTime;
    /**
     * Pattern the server's report time must match. The callback reaches it as
     * BatteryStatusActivity.this.df because a local DecimalFormat named df hides the field there.
     */
    private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_status);
        // Binding must come before initToolbar and the request, because both use the bound fields.
        ButterKnife.bind(this);
        initToolbar(toolbar);

        getBatteryDetail();
    }

    private void getBatteryDetail() {
        // The serial number of the device the application reports as current is the only input to
        // the request.
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(this);
        // The first subscribeOn keeps the network call on the io scheduler. The later
        // subscribeOn(mainThread) makes the doOnSubscribe action, which shows the loading dialog,
        // run on the main thread. The final observeOn delivers results to the callbacks on the
        // main thread, so they can update views.
        addSub(RKServices.getUeService()
                .getBatteryDetail(this, ue.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnSubscribe(() -> showProgressDialog("加载中"))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BatteryDetailResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The dialog is closed in both onError and onNext, because onCompleted
                        // does nothing.
                        cancelProgressDialog();
                        ToastUtil.showInfoToast(BatteryStatusActivity.this, "获取信息失败！", ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(BatteryDetailResp batteryDetailResp) {
                        cancelProgressDialog();
                        // Only state 0 counts as success. A null response or any other state shows
                        // the same failure toast as an error.
                        if (batteryDetailResp != null && batteryDetailResp.getState() == 0) {
                            // Current gets two decimals, so 3.456 becomes "3.46 A". The other
                            // values use one decimal.
                            DecimalFormat df = new DecimalFormat("##0.00");
                            String current = df.format(batteryDetailResp.getCurrent());
                            mBatteryCurrent.setText(current.concat(" A"));
                            DecimalFormat df2 = new DecimalFormat("##0.0");
                            String soc = df2.format(batteryDetailResp.getSoc());
                            mBatterySoc.setText(soc.concat(" %"));
                            DecimalFormat df3 = new DecimalFormat("##0.0");
                            String temperature = df3.format(batteryDetailResp.getTemperature());
                            // A temperature that rounds to zero, such as 0.02, formats as "0.0"
                            // and is shown as "-- ℃" instead.
                            if (temperature.equals("0.0")) {
                                temperature = "--";
                            }
                            mBatteryTemperature.setText(temperature.concat(" ℃"));
                            DecimalFormat df4 = new DecimalFormat("##0.0");
                            String voltage = df4.format(batteryDetailResp.getVoltage());
                            mBatteryVoltage.setText(voltage.concat(" V"));

                            try {
                                // If the report time does not match the pattern, only the stack
                                // trace is printed, and the time view keeps whatever the layout
                                // gave it.
                                Date date = BatteryStatusActivity.this.df.parse(batteryDetailResp.getReportTime());
                                mReportTime.setText(Common.getPublishTimeString(date));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ToastUtil.showInfoToast(BatteryStatusActivity.this, "获取信息失败！", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }
}
