/*
 * Shows a vehicle's fault summary (control unit, communication, battery) and a switch that turns
 * the vehicle's data service on or off over Bluetooth. On creation it shows the fault last saved
 * in Realm, then merges a Bluetooth fault read with a server fault read, redraws the rows from
 * each usable result and saves it back to Realm. Toggling the switch writes the gateway over
 * Bluetooth and posts the result as an EventBus event to this same activity, so the dialog work
 * happens on the main thread; the new state is then reported to the server. A 60-second countdown
 * dialog polls the gateway once a second until it reports the requested state or time runs out.
 * The device encodes the service state as 1 for open, while the server uses 0 for open, and the
 * code converts between the two wherever they meet.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.DataUnitInfo;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.CarFaultResp;
import com.dalbetia.rkserverapi.resp.DataUnitInfoResp;
import com.garvatec.ble.toolbox.protocol.Rk44xxApiService;
import com.garvatec.ble.toolbox.protocol.model.BcuControlParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.NotifyInfo;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUPDParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCURequest;
import com.garvatec.ble.toolbox.protocol.model.Rk44xxFault;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.fragment.BatteryContentFragment;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.po.LatestCarStatus;
import com.fennonor.car.utils.BusinessCommon;
import com.fennonor.car.utils.ByteConvert;
import com.fennonor.car.utils.CHexConver;
import com.fennonor.car.utils.ToastUtil;

import io.realm.Realm;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BatteryManagerActivity extends BaseActivity {
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ecuStatusTxt)
    TextView ecuStatusTxt;
    @BindView(R.id.busStatusTxt)
    TextView busStatusTxt;
    @BindView(R.id.communicationImage)
    ImageView communicationImage;
    @BindView(R.id.ecuFaultImage)
    ImageView ecuFaultImage;
    @BindView(R.id.busFaultImage)
    ImageView busFaultImage;
    /**
     * This switch is changed from code only through setCheckedNoEvent, so status refreshes never
     * re-enter the confirm and open flow in its change listener.
     */
    @BindView(R.id.openServiceSb)
    SwitchButton openServiceSb;

    @BindView(R.id.communicationTxt)
    TextView communicationTxt;
    @BindView(R.id.batteryTxt)
    TextView batteryTxt;
    @BindView(R.id.serviceInfoTxt)
    TextView serviceInfoTxt;
    @BindView(R.id.batteryImage)
    ImageView batteryImage;
    /**
     * Shows the service state text, "已开启" or "未开启", and turns red when the service is off or its
     * state is unknown.
     */
    @BindView(R.id.serverStatusText)
    TextView serverStatusText;
    @BindView(R.id.batteryLayout)
    LinearLayout batteryLayout;
    @BindView(R.id.batteryLine)
    LinearLayout batteryLine;

    /**
     * The fault currently drawn on screen, set by showFaultFromDB and getFault and handed to the
     * detail screens; it stays null until one of them produces a usable fault.
     */
    private RK4103Fault rk4103Fault;
    /**
     * Bundle key under which rk4103Fault is passed to EcuUnitActivity, CommUnitActivity and
     * BatteryUnitActivity.
     */
    public static final String FAULT = "FAULT";
    /**
     * Read once in onCreate; most requests below call ueInfo.getUeSn() or getMac2() without a null
     * check, so they expect a current device to exist.
     */
    private UeInfo ueInfo;
    /**
     * Values carried by the "UE_STATUS_ACTIVITY_SHOW_DIALOG" event: 0 and 1 for open success and
     * failure, 10 and 11 for close. The offset of 10 keeps the close codes apart from the open
     * codes and from SERVICE_STATUS_FROM_SERVER (16), so onMessageEvent can tell all five apart.
     */
    private int OPEN_SUCCESS = 0;
    private int OPEN_FAIL = 1;
    private int CLOSE_SUCCESS = OPEN_SUCCESS + 10;
    private int CLOSE_FAIL = OPEN_FAIL + 10;
    /**
     * Set by the switch listener before the Bluetooth write, and compared directly with the
     * device's getServiceStatus() in checkServiceOpenOrCloseSuccess, so it must use the device's
     * encoding (1 open), not the server's.
     */
    private int toOpenOrCloseService; //0:关闭，1：开启
    /**
     * Content view of the countdown dialog; it is nulled together with the dialog so that a tick
     * arriving afterwards writes nothing.
     */
    TextView countDownText;
    /**
     * The one-second countdown ticker. It is kept in its own field, not only through addSub, so
     * cancelNumberProgressDialog can stop it without touching the other requests.
     */
    Subscription interSubscription;
    MaterialDialog numberProgressDialog;
    /**
     * Static, so the value outlives this activity after finish(); this class only ever sets it to
     * true.
     */
    public static boolean openSuccess; //标记为是否从gps管理模块打开了gps服务
    int SERVICE_STATUS_FROM_SERVER = 16;
    /**
     * Server view of the service state: getServiceOpenStatus() is 0 for open and 1 for closed. It
     * is written on an io thread in getServiceStatus and read on the main thread, and it stays
     * null until the server has answered.
     */
    DataUnitInfo serviceStatus = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_manager);
        // Must run before any bound view is used; every line after it depends on the @BindView
        // fields.
        ButterKnife.bind(this);
        initToolbar(toolbar);

        // Cached for the requests below. showBatteryUnit and getFaultFromBle look the device up
        // again instead of using this field.
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(BatteryManagerActivity.this);
        // The listener receives the new state. Only user taps reach it, because every change made
        // from code uses setCheckedNoEvent.
        openServiceSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                //如果手机蓝牙可用，且连接车辆成功
                if (BatteryContentFragment.isConnected) {
                    // Turning the service off needs a confirmation dialog; turning it on sends the
                    // write at once.
                    if (isChecked == false) { //关闭
                        // Recorded before the dialog so the countdown poll later knows it is
                        // waiting for the device to report 0.
                        toOpenOrCloseService = 0;
                        new AlertDialogWrapper.Builder(BatteryManagerActivity.this)
                                .setTitle(getString(R.string.please_note))
                                .setMessage(getString(R.string.close_service_note))
                                .setPositiveButton(R.string.confirm,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // isChecked is false here, so this sends the close
                                                // request.
                                                openOrCloseService(isChecked);
                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Cancel puts the switch back to its previous state without firing
                                // this listener again, which would otherwise open a second dialog.
                                openServiceSb.setCheckedNoEvent(!isChecked);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing with back or an outside tap also reverts the switch,
                                // so it never shows a state that was not sent.
                                openServiceSb.setCheckedNoEvent(!isChecked);
                            }
                        }).show();
                    } else { //打开
                        // The poll will wait for the device to report 1 before the screen closes.
                        toOpenOrCloseService = 1;
                        openOrCloseService(isChecked);
                    }
                } else {
                    // Without a Bluetooth connection nothing is sent; the alert puts the switch
                    // back when the user confirms it.
                    showAlertDialog(isChecked, getString(R.string.open_gps_service_bt_enable));
                }
            }
        });

        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2,
                R.color.gplus_color_3, R.color.gplus_color_4);
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh reloads faults only. isPull is true so no blocking progress
                // dialog appears, and getFault's onCompleted or onError stops the spinner.
                getDataFromServer(true);
            }
        });
        // Order matters: battery row visibility and the saved fault come from local storage and
        // show at once, then the live fetch overwrites the rows as results arrive.
        showBatteryUnit();
        showFaultFromDB();
        getDataFromServer(false);
    }

    /**
     * Despite the name this also reads the vehicle over Bluetooth, because getFault merges a
     * Bluetooth source with a server source.
     */
    private void getDataFromServer(boolean isPull) {
        //只获取故障
        getFault(isPull);
    }

    /**
     * Reads the cached LatestCarStatus row for the current device and shows the battery row only
     * when BusinessCommon classifies remainCapacity and soh as a BMS battery. Lead-acid and
     * unclassified values both hide it. When there is no current device or no cached row, the
     * visibility is left as the layout set it.
     */
    private void showBatteryUnit() {
        final UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        if (ueInfo != null) {
            // Every Realm.getDefaultInstance must be paired with close; the early return below
            // closes the instance before leaving, as the normal path does at the end.
            Realm realm = Realm.getDefaultInstance();
            LatestCarStatus realmCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
            if (realmCarStatus == null) {
                realm.close();
                return;
            }
            int remainCapacity = realmCarStatus.getRemainCapacity();
            int soh = realmCarStatus.getSoh();
            // The lead-acid test runs first, so if both helpers accept the same pair of values the
            // row is hidden.
            if (BusinessCommon.isLeadAcidBattery(remainCapacity, soh)) {
                batteryLine.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
            } else if (BusinessCommon.isBMSBattery(remainCapacity, soh)) {
                batteryLine.setVisibility(View.VISIBLE);
                batteryLayout.setVisibility(View.VISIBLE);
            } else {
                batteryLine.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
            }
            realm.close();
        }
    }

    /**
     * 注册事件
     */
    @Override
    public void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop. A result posted while the activity
        // is stopped is dropped, so its dialog or countdown never appears.
        EventBus.getDefault().register(this);
    }

    /**
     * 反注册事件
     */
    @Override
    public void onStop() {
        super.onStop();
        // Unregistering pairs with the register call in onStart; EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers events posted from io threads in getServiceStatus and
     * openOrCloseService on the UI thread, so the handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Only events tagged with this message are handled; the integer value chooses the action.
        if (messageEvent.getMessage().equals("UE_STATUS_ACTIVITY_SHOW_DIALOG")) {
            if (messageEvent.getValue() == OPEN_SUCCESS) {
                // A successful write starts the countdown dialog, which polls the device each
                // second until it reports the requested state.
                showNumberProgressDialog(getString(R.string.open_ing));
            } else if (messageEvent.getValue() == OPEN_FAIL) {
                // A failed write shows a plain alert; no countdown runs and nothing is sent to the
                // server.
                showAlertDialog(getString(R.string.open_service_fail));
            } else if (messageEvent.getValue() == CLOSE_SUCCESS) {
                showNumberProgressDialog(getString(R.string.close_ing));
            } else if (messageEvent.getValue() == CLOSE_FAIL) {
                showAlertDialog(getString(R.string.close_service_fail));
            } else if (messageEvent.getValue() == SERVICE_STATUS_FROM_SERVER) { //从云端得到服务状态
                // serviceStatus was assigned just before this event was posted. Any value other
                // than 0 or 1 leaves the screen unchanged.
                if (serviceStatus != null) {
                    if (serviceStatus.getServiceOpenStatus() == 0) { //开启
                        serverStatusText.setText("已开启");
                        serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                        openServiceSb.setCheckedNoEvent(true);
                        //清除不是在线/离线状态的提示
                        if (!getString(R.string.online_status).equals(busStatusTxt.getText()) &&
                                !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                            // busStatusTxt may still hold a warning such as the no-device text.
                            // Only text other than the online or offline label is cleared, so an
                            // existing connection state survives.
                            busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                            busStatusTxt.setText("");
                        }
                    } else if (serviceStatus.getServiceOpenStatus() == 1) { //关闭
                        // Server value 1 means closed, the opposite of the device encoding, where
                        // 0 means closed.
                        openServiceSb.setCheckedNoEvent(false);
                        serverStatusText.setText("未开启");
                        serverStatusText.setTextColor(getResources().getColor(R.color.red));
                    }
                }
            }
        }
    }

    /**
     * 获取gps状态
     */
    private void getServiceStatus() {
        // Reads the server state first, stores it and posts it as an event so the UI updates on
        // the main thread, then continues on io with a Bluetooth read of the gateway and
        // reconciles the two. If either call fails, onError falls back to a Bluetooth-only read,
        // so the device state still shows when the server is unreachable.
        addSub(RKServices.getUeService()
                .getDataUnitInfo(BatteryManagerActivity.this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<DataUnitInfoResp, Observable<GpsParameter>>() {
                    @Override
                    public Observable<GpsParameter> call(DataUnitInfoResp dataUnitInfoResp) {
                        // A null response skips the assignment, leaving whatever serviceStatus
                        // held from an earlier call, but the Bluetooth read below still runs.
                        if (dataUnitInfoResp != null) {
                            serviceStatus = dataUnitInfoResp.getData(); //服务器端
                            EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG",
                                    SERVICE_STATUS_FROM_SERVER));
                        }
                        // The device read starts only after the server call has emitted, so
                        // serviceStatus is already settled when onNext compares the two.
                        return WisdomFennonorApplication.getRkBluetoothClient(BatteryManagerActivity.this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getServiceStatusFromBle();
                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        // Eight zero bytes as the IMEI mean no data device answered. Only when the
                        // server gave no state either is the switch disabled and the state shown
                        // as "未知". With a server state present, the else branch uses the device's
                        // reported status anyway.
                        if (gpsParameter != null) {
                            //没有连接上车辆,并且服务器端没有返回服务状态
                            if (Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0}) &&
                                    serviceStatus == null) {
                                openServiceSb.setCheckedNoEvent(false);
                                // This class never calls setEnabled(true), so the switch stays
                                // disabled for the rest of this activity's life.
                                openServiceSb.setEnabled(false);
                                openServiceSb.setClickable(false);
                                serverStatusText.setTextColor(getResources().getColor(R.color.red));
                                busStatusTxt.setTextColor(getResources().getColor(R.color.red));
                                serverStatusText.setText("未知");
                                busStatusTxt.setText("没有发现数据设备，请检查车辆");
                            } else {
                                if (gpsParameter.getServiceStatus() == 0) { //未开启
                                    serverStatusText.setText("未开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.red));
                                    openServiceSb.setCheckedNoEvent(false);
                                } else if (gpsParameter.getServiceStatus() == 1) { //已开启
                                    serverStatusText.setText("已开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                                    openServiceSb.setCheckedNoEvent(true);
                                    //清除不是在线/离线状态的提示
                                    if (!getString(R.string.online_status).equals(busStatusTxt.getText()) &&
                                            !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                                        busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                        busStatusTxt.setText("");
                                    }
                                }
                                //连接蓝牙成功并且服务器端返回
                                if (serviceStatus != null) {
                                    if (gpsParameter.getServiceStatus() == 0 && serviceStatus.getServiceOpenStatus() == 1) {
                                        return; //车辆与服务器状态都为未开启，不上报
                                    }
                                    if (gpsParameter.getServiceStatus() == 1 && serviceStatus.getServiceOpenStatus() == 0) {
                                        return; //车辆与服务器状态都为已开启，不上报
                                    }
                                    // Converts the device encoding to the server's: device 1 sends
                                    // 0 (open), device 0 sends 1. Any other device value, such as
                                    // 2, also sends 1.
                                    reportServiceStatus((gpsParameter.getServiceStatus() == 1) ? 0 : 1);
                                }
                            }
                        }
                    }
                }));
    }

    private void checkServiceOpenOrCloseSuccess() {
        // A one-shot Bluetooth read started on each countdown tick. Each call adds its own
        // subscription, so several reads can be in flight at once; errors are ignored and the next
        // tick simply tries again.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        // This runs about once a second while the countdown is active. A zero IMEI
                        // or a status that does not yet match the requested action leaves the
                        // countdown running.
                        // Replies that arrive after the wait has ended are ignored.
                        if (numberProgressDialog == null) {
                            return;
                        }
                        if (gpsParameter != null && !Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0})) {
                            // Close confirmed: refresh the service state and server details, then
                            // end the countdown. The activity stays open.
                            if (toOpenOrCloseService == 0 && gpsParameter.getServiceStatus() == 0) { //关闭成功
                                getServiceStatus();
                                getGPSDetail(false);
                                // Cancelling nulls numberProgressDialog, so replies from reads
                                // still in flight return early at the check above.
                                cancelNumberProgressDialog();
                            } else if (toOpenOrCloseService == 1 && gpsParameter.getServiceStatus() == 1) { //开启成功
                                getServiceStatus();
                                getGPSDetail(false);
                                cancelNumberProgressDialog();
                                openSuccess = true;
                                finish();
                            }
                        }
                    }
                }));
    }

    /**
     * 从蓝牙获取服务信息
     */
    private void getServiceStatusFromBle() {
        // Fallback used when getServiceStatus fails. It updates the views only when a device with
        // a non-zero IMEI answers; a null or zero-IMEI reply or an error leaves the screen as it
        // is and never reports anything to the server.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        //连接车辆
                        if (gpsParameter != null && !Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0})) {
                            if (gpsParameter.getServiceStatus() == 0) { //未开启
                                serverStatusText.setText("未开启");
                                serverStatusText.setTextColor(getResources().getColor(R.color.red));
                                openServiceSb.setCheckedNoEvent(false);
                            } else if (gpsParameter.getServiceStatus() == 1) { //已开启
                                serverStatusText.setText("已开启");
                                serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                                openServiceSb.setCheckedNoEvent(true);
                                //清除不是在线/离线状态的提示
                                if (!getString(R.string.online_status).equals(busStatusTxt.getText()) &&
                                        !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                                    busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                    busStatusTxt.setText("");
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * 从数据库查找故障数据
     */
    public void showFaultFromDB() {
        // The Realm query and hex parsing run in doInBackground; onPostExecute runs on the main
        // thread, stores the fault and redraws the rows. A missing row, an empty fault description
        // or a parse failure all yield null and leave the screen untouched.
        new AsyncTask<Void, Void, RK4103Fault>() {
            @Override
            protected RK4103Fault doInBackground(Void... voids) {
                LatestCarStatus latestCarStatus1 = RealmManager.queryLatestCarStatus(ueInfo.getUeSn());
                //未获取到或者没有故障数据
                if (latestCarStatus1 == null || TextUtils.isEmpty(latestCarStatus1.getFaultDescription()))
                    return null;
                // The hex string is decoded twice: once to parse, where parseFault puts a zero
                // byte in front, and once to keep the raw bytes on the fault without that extra
                // byte.
                RK4103Fault tempFault = parseFault(CHexConver.hexStr2Bytes(latestCarStatus1.getFaultDescription()));
                if (tempFault != null) {
                    tempFault.setFaultBytes(CHexConver.hexStr2Bytes(latestCarStatus1.getFaultDescription()));
                }
                return tempFault;
            }

            @Override
            protected void onPostExecute(RK4103Fault rk4103Fault) {
                super.onPostExecute(rk4103Fault);
                // A null result keeps any fault already stored in rk4103Fault, for example one
                // that getFault delivered first.
                if (rk4103Fault == null) {
                    return;
                } else {
                    BatteryManagerActivity.this.rk4103Fault = rk4103Fault;
                    showFaultStatus(rk4103Fault);
                }
            }
        }.execute();
    }

    /**
     * 获取故障
     *
     * @param isPull 是否是下拉刷新
     */
    public void getFault(final boolean isPull) {
        // mergeDelayError subscribes to both sources and passes each result on as it arrives,
        // holding back an error from one source until the other has finished. A Bluetooth failure
        // therefore still lets the server fault through. Because both sources can emit, the rows
        // may be redrawn twice, and the later arrival wins.
        addSub(Observable.mergeDelayError(getFaultFromBle(), getFaultFromServer())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // A pull refresh uses the swipe spinner instead of the blocking dialog.
                        if (!isPull) {
                            showProgressDialog(getString(R.string.loading));
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Subscriber<RK4103Fault>() {
                    @Override
                    public void onCompleted() {
                        // Reached only when both sources finish without error; in every other case
                        // onError stops the spinner.
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(RK4103Fault rk4103Fault) {
                        // The dialog closes on the first item, even if that item is then skipped.
                        cancelProgressDialog();
                        // Only non-null faults with status 0 are drawn and saved. Null means the
                        // server had no data or parsing failed.
                        if (rk4103Fault != null && rk4103Fault.getStatus() == 0) {
                            BatteryManagerActivity.this.rk4103Fault = rk4103Fault;
                            showFaultStatus(rk4103Fault);
                            //存到数据库
                            if (BatteryManagerActivity.this.rk4103Fault != null && !TextUtils.isEmpty(BatteryManagerActivity.this.rk4103Fault.toHexString())) {
                                // substring(2) drops the first two characters of the hex string,
                                // which is one byte. When showFaultFromDB reads the string back,
                                // parseFault puts a zero byte in that position again. For example,
                                // "00A1B2" is saved as "A1B2".
                                RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(BatteryManagerActivity.this).getUeSn(),
                                        BatteryManagerActivity.this.rk4103Fault.toHexString().substring(2, BatteryManagerActivity.this.rk4103Fault.toHexString().length()));
                            }
                        }
                    }
                }));
    }

    public Observable<RK4103Fault> getFaultFromBle() {
        // The Bluetooth half of getFault. The device is looked up again through getCurrentUeInfo
        // when this method is called, rather than taken from the ueInfo field.
        return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService()
                .getFault(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2())
                .map(new Func1<RK4103Fault, RK4103Fault>() {
                    @Override
                    public RK4103Fault call(RK4103Fault rk4103Fault) {
                        return rk4103Fault;
                    }
                });
    }

    public Observable<RK4103Fault> getFaultFromServer() {
        // The server half of getFault. The returned hex string goes through the same parseFault
        // path as the Realm copy. A null response or data maps to null, which getFault's onNext
        // skips.
        return RKServices.getUeService()
                .getCarFault(BatteryManagerActivity.this, ueInfo.getUeSn())
                .map(new Func1<CarFaultResp, RK4103Fault>() {
                    @Override
                    public RK4103Fault call(CarFaultResp carFaultResp) {
                        if (carFaultResp != null && carFaultResp.getData() != null) {
                            String hexFault = carFaultResp.getData().getFault();
                            RK4103Fault tempFault = parseFault(CHexConver.hexStr2Bytes(hexFault));
                            if (tempFault != null) {
                                tempFault.setFaultBytes(CHexConver.hexStr2Bytes(hexFault));
                            }
                            return tempFault;
                        }
                        return null;
                    }
                });
    }

    /**
     * 获取GPS状态
     *
     * @param isPull 是否是下拉刷新
     */
    private void getGPSDetail(final boolean isPull) {
        // Loads the data unit record from the server and updates the service info text, the
        // online/offline label and, in one case, the service switch. isPull chooses between the
        // swipe spinner and the blocking progress dialog, and every exit path clears whichever one
        // was shown.
        addSub(RKServices.getUeService()
                .getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (isPull) {
                            ptrLayout.setRefreshing(true);
                        } else {
                            showProgressDialog(getString(R.string.loading));
                        }
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataUnitInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (isPull) {
                            ptrLayout.setRefreshing(false);
                        }
                        // Any transport error ends in the same net_exception toast; the views keep
                        // their previous text.
                        ToastUtil.showInfoToast(BatteryManagerActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        if (isPull) {
                            ptrLayout.setRefreshing(false);
                        }
                        cancelProgressDialog();
                        // State 0 is the success case; any other state falls through to the
                        // message handling below.
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState() == 0) {
                            DataUnitInfo dataUnitInfo = dataUnitInfoResp.getData();
                            if (dataUnitInfo != null) {
                                // An IMEI with no total flow gets the orange third-party SIM
                                // notice; an IMEI with flow gets the no-fault text. With no IMEI
                                // the text is left as it was.
                                if (!TextUtils.isEmpty(dataUnitInfo.getIMEI()) && TextUtils.isEmpty(dataUnitInfo.getTotalFlow())) {
                                    serviceInfoTxt.setText(getString(R.string.the_third_sim_no_service_data));
                                    serviceInfoTxt.setTextColor(getResources().getColor(R.color.orange));
                                } else if (!TextUtils.isEmpty(dataUnitInfo.getIMEI())) {
                                    serviceInfoTxt.setText(getString(R.string.no_faule));
                                    serviceInfoTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                }
                                // Online status "0" is shown as online. With Bluetooth connected,
                                // or with any other status, the label switches between online and
                                // offline unless it is showing the service-not-open message. With
                                // Bluetooth off and status "0", the label reads online and the
                                // service is also shown as open. For example, disconnected with
                                // status "1" shows red offline.
                                if (BatteryContentFragment.isConnected == true || !"0".equals(dataUnitInfo.getOnlineStatus())) {
                                    if (!getString(R.string.service_is_not_open).equals(busStatusTxt.getText())) {
                                        if ("0".equals(dataUnitInfo.getOnlineStatus())) {
                                            busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                            busStatusTxt.setText(getString(R.string.online_status));
                                        } else {
                                            busStatusTxt.setTextColor(getResources().getColor(R.color.red));
                                            busStatusTxt.setText(getString(R.string.offline_status));
                                        }
                                    }
                                } else if ("0".equals(dataUnitInfo.getOnlineStatus())) {
                                    busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                    busStatusTxt.setText(getString(R.string.online_status));
                                    serverStatusText.setText("已开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                                    openServiceSb.setCheckedNoEvent(true);
                                }
                            }
                        } else if (dataUnitInfoResp == null || dataUnitInfoResp.getState() != 1
                                || !TextUtils.isEmpty(dataUnitInfoResp.getMessage())) {
                            if (dataUnitInfoResp != null && !TextUtils.isEmpty(dataUnitInfoResp.getMessage())) {
                                ToastUtil.showInfoToast(BatteryManagerActivity.this, dataUnitInfoResp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(BatteryManagerActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }
                        }
                    }
                }));
    }


    public void showBusUnit(View view) {
        // The bus row has no detail screen, so a tap always gives the same no-fault toast.
        ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
    }

    public void showEcuUnit(View view) {
        // The detail screen opens only when the row text equals the literal "有故障". showFaultStatus
        // writes R.string.have_faule, so this depends on that resource holding the same text.
        // rk4103Fault travels as a Serializable under FAULT.
        if (ecuStatusTxt.getText().equals("有故障")) {
            Intent intent = new Intent(this, EcuUnitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showCommunication(View view) {
        // Same rule as showEcuUnit, applied to the communication row.
        if (communicationTxt.getText().equals("有故障")) {
            Intent intent = new Intent(this, CommUnitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showBattery(View view) {
        // Same rule as showEcuUnit, applied to the battery row.
        if (batteryTxt.getText().equals("有故障")) {
            Intent intent = new Intent(this, BatteryUnitActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showBcuPd(View view) {
        // The tap only starts the Bluetooth read; its result or error appears later in an alert.
        getBcuPDParamer();
    }

    public void showBcuV(View view) {
        // The tap only starts the firmware version read; its result appears later in an alert.
        getbcu2VersionStatus();
    }

    public void showBatteryVer(View view) {
        // The tap only starts the vehicle status read; its result appears later in an alert.
        getVehicleStatus();
    }

    public void showServiceUnit(View view) {
        Intent intent = new Intent(this, ServiceInfoActivity.class);
        startActivity(intent);
    }

    public void showCarEquipment(View view) {
        Intent intent = new Intent(this, BatteryEquipmentActivity.class);
        startActivity(intent);
    }

    public void showBatteryStatus(View view) {
        Intent intent = new Intent(this, BatteryStatusActivity.class);
        startActivity(intent);
    }

    private RK4103Fault parseStatusFault(byte[] in) {
        RK4103Fault newRk6103Fault = new RK4103Fault();
        try {
            return RkFieldConverter.bytes2entity(newRk6103Fault, in);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Puts a single zero byte in front of the given bytes and converts the result with
     * RkFieldConverter; for example, {0xA1, 0xB2} becomes {0x00, 0xA1, 0xB2}. Converter exceptions
     * are printed and turned into null, which every caller treats as "no fault to show".
     */
    private RK4103Fault parseFault(byte[] in) {
        RK4103Fault newFault = new RK4103Fault();
        try {
            byte status = 0;
            byte[] statusArr = new byte[]{status};
            in = ByteConvert.byteMerger(statusArr, in);
            return RkFieldConverter.bytes2entity(newFault, in);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showNumberProgressDialog(final String note) {
        // Cancelling first ensures only one countdown and one ticker exist at a time, even when a
        // second success event arrives.
        cancelNumberProgressDialog();
        numberProgressDialog = new MaterialDialog.Builder(this)
                .content(note)
                .cancelable(true)
                .progress(true, 0)
                .show();
        countDownText = numberProgressDialog.getContentView();
        // interval emits 0, 1, 2 and so on, starting at once; map turns these into 60, 59, 58, and
        // take(60) stops after the value 1. So the dialog counts 60 down to 1, and the final tick
        // comes about 59 seconds after it opens.
        interSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long aLong) {
                        return 60 - aLong.intValue();
                    }
                }).take(60)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer aLong) {
                        // countDownText is null once the countdown is cancelled, so a tick already
                        // on its way does nothing.
                        if (countDownText != null) {
                            countDownText.setText(note + "(" + aLong + ")");
                            // The tick showing 1 gives up waiting: it refreshes the service state
                            // and server details and closes the dialog without polling. Every
                            // earlier tick starts one poll.
                            if (aLong == 1) { //超时
                                getServiceStatus();
                                getGPSDetail(false);
                                cancelNumberProgressDialog();
                            } else {
                                checkServiceOpenOrCloseSuccess();
                            }
                        }
                    }
                });
    }

    private void cancelNumberProgressDialog() {
        // The method can be called repeatedly, because both halves check for null first. Nulling
        // the dialog and the text view is what makes late ticks and late poll replies return
        // early.
        if (numberProgressDialog != null) {
            numberProgressDialog.cancel();
            numberProgressDialog = null;
            countDownText = null;
        }
        if (interSubscription != null && !interSubscription.isUnsubscribed()) {
            interSubscription.unsubscribe();
            interSubscription = null;
        }
    }

    @Override
    public void showAlertDialog(String content) {
        // A one-button alert that leaves the switch alone. The other showAlertDialog overload
        // below reverts it.
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(content)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * 点击开启/关闭服务后，在蓝牙没有打开的提示框中使用
     */
    private void showAlertDialog(final boolean isCheck, String content) {
        // Only the confirm button puts the switch back to its previous state.
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(content)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openServiceSb.setCheckedNoEvent(!isCheck);
                            }
                        }).show();
    }

    /**
     * 开启/关闭服务
     *
     * @param toOpen true：开启； false：关闭
     */
    private void openOrCloseService(final boolean toOpen) {
        // Three stages run on io threads: write the gateway state over Bluetooth; on success post
        // the success event and read the gateway again to get its IMEI; then send that IMEI and
        // the server-encoded state to the server. A failed write posts the failure event and
        // returns Observable.empty(), so the chain completes without reaching the server or
        // onError.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService()
                .setGatewayStatus(ueInfo.getMac2(), "128938493939293", toOpen)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ConfigResult, Observable<GpsParameter>>() {
                    @Override
                    public Observable<GpsParameter> call(ConfigResult configResult) {
                        if (toOpen) {
                            if (configResult != null && configResult.isSuccess()) {
                                // Posting here, not touching views, is what lets the countdown
                                // dialog be built on the main thread through onMessageEvent.
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG",
                                        OPEN_SUCCESS));
                                return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2());
                            } else {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG",
                                        OPEN_FAIL));
                            }
                        } else {
                            if (configResult != null && configResult.isSuccess()) {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG",
                                        CLOSE_SUCCESS));
                                return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2());
                            } else {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG",
                                        CLOSE_FAIL));
                            }
                        }
                        //do nothing
                        return Observable.empty();
                    }
                }).observeOn(Schedulers.io())
                .flatMap(new Func1<GpsParameter, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(GpsParameter gpsParameter) {
                        // When the gateway read yields null, the server still receives the report,
                        // with an empty IMEI.
                        String imei = "";
                        if (gpsParameter != null) {
                            imei = gpsParameter.getImeiStr();
                        }
                        int gatewayStatus;
                        // Server encoding is the inverse of the switch: opening sends 0, closing
                        // sends 1.
                        if (toOpen) {
                            gatewayStatus = 0; //设置成功，并且toOpen为true，那么serverStatus就为0，代表开启
                        } else {
                            gatewayStatus = 1; //设置成功，并且toOpen为false，那么serverStatus就为1，代表关闭
                        }
                        return RKServices.getUeService()
                                .setServiceStatus(BatteryManagerActivity.this, ueInfo.getUeSn(), imei, gatewayStatus);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error from any of the three stages, including the server report after
                        // a successful write, puts the switch back without firing its listener.
                        // Only an error whose message equals the have_not_find_car text adds the
                        // reconnect prompt.
                        openServiceSb.setCheckedNoEvent(!toOpen);
                        if (getString(R.string.have_not_find_car).equals(e.getMessage())) {
                            showAlertDialog(getString(R.string.plz_connect_to_retry));
                        }
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {

                    }
                }));
    }

    /**
     * 蓝牙上报服务状态
     *
     * @param status 1:未开启 0:开启
     */
    private void reportServiceStatus(final int status) {
        // Reads the gateway again only for its IMEI, then sends the given server-encoded state.
        // Success and failure are both ignored, so a failed report is retried only the next time
        // getServiceStatus finds a mismatch.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this.getApplicationContext()).getRk4103ApiService()
                .getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(this.getApplicationContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GpsParameter, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(GpsParameter gpsParameter) {
                        // A null gateway reply still sends the report, with an empty IMEI.
                        return RKServices.getUeService()
                                .setServiceStatus(BatteryManagerActivity.this, ueInfo.getUeSn(), gpsParameter != null ? gpsParameter.getImeiStr() : "", status);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResp baseResp) {

                    }
                }));
    }

    /**
     * Each row is marked faulty when any of its flags equals 1. The control unit row uses gsensor
     * and ble; communication uses ECU, GPS and no-SIM; battery uses short circuit, hardware, DC
     * enable and DC over/under voltage. For example, gsensor 1 with all else 0 marks only the
     * control unit row. The argument must be non-null; both callers check this first.
     */
    public void showFaultStatus(RK4103Fault rk4103Fault) {
        // Drawing any fault record overwrites busStatusTxt with the no-fault text, replacing any
        // online or offline label set earlier.
        busStatusTxt.setText(getString(R.string.no_faule));
        busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
        if (rk4103Fault.getGsensor() == 1 || rk4103Fault.getBle() == 1) {
            ecuFaultImage.setImageResource(R.drawable.check_item_error);
            ecuStatusTxt.setTextColor(getResources().getColor(R.color.red));
            ecuStatusTxt.setText(getString(R.string.have_faule));

        } else {
            ecuStatusTxt.setText(getString(R.string.no_faule));
            ecuStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
        }
        if (rk4103Fault.getEcuCommunication() == 1 || rk4103Fault.getGpsCommunication() == 1 || rk4103Fault.getNoSimAnomaly() == 1) {
            communicationImage.setImageResource(R.drawable.check_item_error);
            communicationTxt.setTextColor(getResources().getColor(R.color.red));
            communicationTxt.setText(getString(R.string.have_faule));
        } else {
            communicationTxt.setText(getString(R.string.no_faule));
            communicationTxt.setTextColor(getResources().getColor(R.color.secondary_text));

        }
        if (rk4103Fault.getShortCircuit() == 1 || rk4103Fault.getHardwareFault() == 1
                || rk4103Fault.getDcEnableControl() == 1 || rk4103Fault.getDcOutputOverVoltage() == 1
                || rk4103Fault.getDcOutputUnderVoltage() == 1) {
            batteryImage.setImageResource(R.drawable.check_item_error);
            batteryTxt.setTextColor(getResources().getColor(R.color.red));
            batteryTxt.setText(getString(R.string.have_faule));
        } else {

            batteryTxt.setText(getString(R.string.no_faule));
            batteryTxt.setTextColor(getResources().getColor(R.color.secondary_text));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticker and closes the dialog, so no tick touches views after the activity is
        // gone.
        cancelNumberProgressDialog();
    }

    private void get44xxFault() {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk44xxApiService().getFault(this.ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Rk44xxFault>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Rk44xxFault rk44xxFault) {
                        if (rk44xxFault != null) {
                            showAlertDialog(rk44xxFault.toString());
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "获取故障失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void bcuControl0() {
        BcuControlParameter bcuControlParameter = new BcuControlParameter();
        bcuControlParameter.setType(0);
        bcuControlParameter.setOrgs(0);
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk44xxApiService()
                .bcuControl(ueInfo.getMac2(), bcuControlParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigResult configResult) {
                        if (configResult != null) {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "设置成功", ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "设置失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void bcuControl17() {
        BcuControlParameter bcuControlParameter = new BcuControlParameter();
        bcuControlParameter.setType(0);
        bcuControlParameter.setOrgs(17);
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk44xxApiService()
                .bcuControl(ueInfo.getMac2(), bcuControlParameter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ConfigResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ConfigResult configResult) {
                        if (configResult != null) {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "设置成功", ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "设置失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void getBcuParamer() {
        Rk44xxApiService rk44xxApiService = WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk44xxApiService();
        RK44xxBCURequest rk44xxBCURequest = new RK44xxBCURequest();
        rk44xxBCURequest.setType(0);
        addSub(rk44xxApiService.getBCUParameter(ueInfo.getMac2(), rk44xxBCURequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RK44xxBCUParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showAlertDialog(e.toString());
                    }

                    @Override
                    public void onNext(RK44xxBCUParameter rk44xxBCUParameter) {
                        if (rk44xxBCUParameter != null) {
                            showAlertDialog(rk44xxBCUParameter.toString());
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "获取bcu参数失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Reads the BCU power parameters over Bluetooth and shows their toString() in an alert. Errors
     * are shown as e.toString(), and a null reply gives a toast.
     */
    private void getBcuPDParamer() {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk44xxApiService()
                .getBCUPDParameter(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RK44xxBCUPDParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showAlertDialog(e.toString());
                    }

                    @Override
                    public void onNext(RK44xxBCUPDParameter rk44xxBCUPDParameter) {
                        if (rk44xxBCUPDParameter != null) {
                            showAlertDialog(rk44xxBCUPDParameter.toString());
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "获取bcu功耗参数失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    /**
     * Asks the gateway for a firmware version, passing 5 as given. The alert text depends on which
     * codes are present: both give "RK12-W3" for firm "12" and soft "3"; only soft gives " W3"
     * with a leading space; only firm gives "RK12". When both are empty, nothing is shown, and
     * errors are silent.
     */
    private void getbcu2VersionStatus() {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk4103ApiService()
                .getFirmwareVersion(ueInfo.getMac2(), 5)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FirmwareVersion>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(FirmwareVersion firmwareVersion) {
                        if (firmwareVersion != null) {
                            if (!TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) || !TextUtils.isEmpty(firmwareVersion.getFirmVersionCode())) {
                                String fullVersion = "";
                                if (!TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) && !TextUtils.isEmpty(firmwareVersion.getFirmVersionCode())) {
                                    fullVersion = "RK" + firmwareVersion.getFirmVersionCode() + "-W" + firmwareVersion.getSoftVersionCode();
                                } else {
                                    fullVersion = (TextUtils.isEmpty(firmwareVersion.getFirmVersionCode()) ? "" : "RK" + firmwareVersion.getFirmVersionCode())
                                            + (TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) ? "" : " W" + firmwareVersion.getSoftVersionCode());
                                }
                                showAlertDialog(fullVersion);

                            }
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "获取bcu2版本失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void getVehicleStatus() {
        // Reads the vehicle status over Bluetooth and shows its toString() followed by the hex of
        // the received bytes in one alert. Errors are ignored, and a null reply gives the
        // sync-failed toast.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk4103ApiService()
                .getVehicleStatus(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VehicleStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(VehicleStatus vehicleStatus) {
                        if (vehicleStatus != null) {
                            showAlertDialog(vehicleStatus.toString() + "originbytes：" + vehicleStatus.toHexString());
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "同步参数失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }

    private void getNotifyInfo() {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk4103ApiService()
                .getNotify(ueInfo.getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<NotifyInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        showAlertDialog(e.toString());
                    }

                    @Override
                    public void onNext(NotifyInfo notifyInfo) {
                        if (notifyInfo != null) {
                            showAlertDialog(notifyInfo.toString());
                        } else {
                            ToastUtil.showInfoToast(BatteryManagerActivity.this, "获取notify失败", ToastUtil.Position.TOP);
                        }
                    }
                }));
    }
}
