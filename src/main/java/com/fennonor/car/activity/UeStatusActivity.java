/*
 * Shows the current vehicle unit's health and lets the user switch its data service on or off.
 * Faults, battery type, the service switch and online status are filled from three sources: the
 * local Realm cache first, then the server API and the Bluetooth gateway client. Background
 * results reach the UI through Rx main-thread observers. Service-switch results are also posted as
 * MessageEvent on EventBus, which onMessageEvent receives on the main thread. A successful switch
 * write starts a 60-second countdown dialog; each tick polls the gateway until its state matches
 * toOpenOrCloseService, or the countdown ends. The fields serviceStatus, rk4103Fault,
 * toOpenOrCloseService and numberProgressDialog carry state between these asynchronous callbacks.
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
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.activity.fragment.UeContentFragment;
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

public class UeStatusActivity extends BaseActivity {
    /**
     * Bundle key under which the current RK4103Fault is passed, as a Serializable, to each
     * fault-detail screen opened from here.
     */
    public static final String FAULT = "FAULT";
    /**
     * Static flag set to true only when the gateway confirms an open during the countdown, just
     * before finish(); nothing in this class resets it to false.
     */
    public static boolean openSuccess = false;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.openServiceSb)
    SwitchButton openServiceSb;

    @BindView(R.id.serverStatusText)
    TextView serverStatusText;

    @BindView(R.id.serviceInfoTxt)
    TextView serviceInfoTxt;

    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    @BindView(R.id.lampFaultImage)
    ImageView lampFaultImage;

    @BindView(R.id.engineFaultImage)
    ImageView engineFaultImage;

    @BindView(R.id.ecuFaultImage)
    ImageView ecuFaultImage;

    @BindView(R.id.busFaultImage)
    ImageView busFaultImage;

    @BindView(R.id.communicationImage)
    ImageView communicationImage;

    @BindView(R.id.batteryImage)
    ImageView batteryImage;

    @BindView(R.id.batteryTxt)
    TextView batteryTxt;

    @BindView(R.id.lampStausTxt)
    TextView lampStausTxt;

    @BindView(R.id.engineStatusTxt)
    TextView engineStatusTxt;

    @BindView(R.id.ecuStatusTxt)
    TextView ecuStatusTxt;

    @BindView(R.id.busStatusTxt)
    TextView busStatusTxt;

    @BindView(R.id.batteryLayout)
    LinearLayout batteryLayout;

    @BindView(R.id.communicationTxt)
    TextView communicationTxt;

    @BindView(R.id.batteryLine)
    LinearLayout batteryLine;
    /**
     * Read once in onCreate; the server and Bluetooth requests below call ueInfo.getUeSn() and
     * getMac2() directly, so it must be set before getDataFromServer runs.
     */
    private UeInfo ueInfo;
    /**
     * Last fault record accepted from the cache or a live fetch, handed to the detail screens; it
     * is still null if nothing has been parsed yet.
     */
    private RK4103Fault rk4103Fault;

    /**
     * Non-null only while the countdown dialog is showing; checkServiceOpenOrCloseSuccess treats
     * null as "the wait is over" and ignores the reply.
     */
    MaterialDialog numberProgressDialog;

    TextView countDownText;

    /**
     * The one-second interval that drives the countdown; cancelNumberProgressDialog unsubscribes
     * it together with the dialog.
     */
    Subscription interSubscription;

    /**
     * Values carried in MessageEvent under "UE_STATUS_ACTIVITY_SHOW_DIALOG"; onMessageEvent picks
     * its branch by equality, so these five codes must stay distinct.
     */
    private int OPEN_SUCCESS = 0;
    private int OPEN_FAIL = 1;
    private int CLOSE_SUCCESS = 10;
    private int CLOSE_FAIL = 11;
    int SERVICE_STATUS_FROM_SERVER = 16;


    /**
     * Server-side service record, written on an io thread in getServiceStatus and read on the main
     * thread; its getServiceOpenStatus uses 0 for open and 1 for closed, the reverse of the
     * gateway's getServiceStatus, where 1 is open.
     */
    DataUnitInfo serviceStatus = null;

    /**
     * 0 -> close ;
     * 1 -> open
     */
    private int toOpenOrCloseService;


    /**
     * Binds the views before the switch and refresh listeners are attached, then shows cached data
     * before starting the network requests.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_status);
        ButterKnife.bind(this);
        initToolbar(toolbar);

        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);

        openServiceSb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The switch acts only while the Bluetooth link is up; otherwise the dialog's
                // confirm button flips the switch back to its previous position.
                if (UeContentFragment.isConnected) {
                    // Turning off needs confirmation; the target 0 is recorded first so the
                    // countdown poll knows which gateway state counts as success.
                    if (!isChecked) {
                        toOpenOrCloseService = 0;

                        new AlertDialogWrapper.Builder(UeStatusActivity.this)
                                .setTitle(getString(R.string.please_note))
                                .setMessage(getString(R.string.close_service_note))
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // isChecked is false on this path, so this requests a
                                        // close.
                                        openOrCloseService(isChecked);

                                    }
                                })
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // setCheckedNoEvent restores the previous position without
                                        // firing this listener again, which would reopen the
                                        // dialog.
                                        openServiceSb.setCheckedNoEvent(!isChecked);

                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Dismissing the dialog with back or an outside tap is
                                        // treated like cancel and also restores the switch.
                                        openServiceSb.setCheckedNoEvent(!isChecked);
                                    }
                                }).show();
                    } else {

                        // Turning on skips the confirmation and records target 1 for the countdown
                        // poll.
                        toOpenOrCloseService = 1;
                        openOrCloseService(isChecked);

                    }
                } else {
                    showAlertDialog(isChecked, getString(R.string.open_gps_service_bt_enable));
                }

            }
        });

        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
        // A pull passes true, so loading shows the pull spinner instead of the modal progress
        // dialog.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getDataFromServer(true);
            }
        });

        // Cached battery type and faults are shown first; the network results then overwrite them
        // when they arrive.
        showBatteryUnit();
        showFaultFromDB();
        getDataFromServer(false);
    }

    /**
     * Starts three independent requests without waiting on each other; isRefresh only changes the
     * progress UI of the fault and GPS-detail requests, since getServiceStatus shows none.
     */
    private void getDataFromServer(boolean isRefresh) {

        getFault(isRefresh);
        getServiceStatus();
        getGPSDetail(isRefresh);
    }

    /**
     * The battery row is shown only when BusinessCommon classifies the cached remaining capacity
     * and SOH as a BMS battery; a lead-acid result or any other combination hides it. Without a
     * cached status for this unit, visibility is left as laid out.
     */
    private void showBatteryUnit() {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        if (ueInfo != null) {
            // This Realm instance is opened on the calling thread and closed on both the
            // early-return path and the normal path.
            Realm defaultInstance = Realm.getDefaultInstance();
            LatestCarStatus latestCarStatus = defaultInstance.where(LatestCarStatus.class).equalTo("ueSn", ueInfo.getUeSn()).findFirst();
            if (latestCarStatus == null) {
                defaultInstance.close();
                return;
            }
            int remainCapacity = latestCarStatus.getRemainCapacity();
            int soh = latestCarStatus.getSoh();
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
            defaultInstance.close();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a result posted while the screen is
        // stopped is not delivered here, and the countdown it would start never begins.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the service-switch events posted from io threads; MAIN delivery makes it safe to
     * touch views and show dialogs here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getMessage().equals("UE_STATUS_ACTIVITY_SHOW_DIALOG")) {
            if (event.getValue() == OPEN_SUCCESS) {
                showNumberProgressDialog(getString(R.string.open_ing));
            } else if (event.getValue() == OPEN_FAIL) {
                showAlertDialog(getString(R.string.open_service_fail));

            } else if (event.getValue() == CLOSE_SUCCESS) {
                showNumberProgressDialog(getString(R.string.close_ing));
            } else if (event.getValue() == CLOSE_FAIL) {
                showAlertDialog(getString(R.string.close_service_fail));

            } else if (event.getValue() == SERVICE_STATUS_FROM_SERVER) {
                // The status event can only be acted on once getServiceStatus has stored a server
                // record.
                if (serviceStatus == null) {
                    return;
                }
                // Server code 0 means open, so the switch is turned on without triggering its
                // listener.
                if (serviceStatus.getServiceOpenStatus() == 0) {

                    serverStatusText.setText("已开启");
                    serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                    openServiceSb.setCheckedNoEvent(true);
                    // Keeps an online or offline label set by getGPSDetail and clears any other
                    // bus text, such as the no-fault text from showFaultStatus.
                    if (!getString(R.string.online_status).equals(busStatusTxt.getText()) && !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                        busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                        busStatusTxt.setText("");
                    }
                } else if (serviceStatus.getServiceOpenStatus() == 1) {

                    openServiceSb.setCheckedNoEvent(false);
                    serverStatusText.setText("未开启");
                    serverStatusText.setTextColor(getResources().getColor(R.color.red));
                }

            }
        }
    }

    /**
     * Asks the server for the unit's record, stores it and posts a status event, then in the same
     * chain reads the gateway over Bluetooth and shows the gateway's state. An error in either
     * stage ends in onError, which retries with a Bluetooth-only query. The gateway value wins on
     * screen, and a disagreement with the server is reported back to it.
     */
    private void getServiceStatus() {

        addSub(RKServices.getUeService().getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<DataUnitInfoResp, Observable<GpsParameter>>() {
                    @Override
                    public Observable<GpsParameter> call(DataUnitInfoResp dataUnitInfoResp) {
                        if (dataUnitInfoResp != null) {
                            // Written on an io thread; the event posted next carries no data, so
                            // onMessageEvent reads this field when it runs on the main thread.
                            serviceStatus = dataUnitInfoResp.getData();
                            EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG", SERVICE_STATUS_FROM_SERVER));

                        }
                        // The gateway is queried even when the server response was null, so the
                        // Bluetooth state is still shown.
                        return WisdomFennonorApplication.getRkBluetoothClient(UeStatusActivity.this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Covers failures of both the server call and the gateway read; the
                        // fallback updates only the UI and does not reconcile with the server.
                        getServiceStatusFromBle();
                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {

                        if (gpsParameter != null) {
                            // An all-zero eight-byte IMEI with no server record is treated as no
                            // data device fitted, so the switch is disabled and the status shown
                            // as unknown.
                            if (Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0}) && serviceStatus == null) {
                                openServiceSb.setCheckedNoEvent(false);
                                openServiceSb.setEnabled(false);
                                openServiceSb.setClickable(false);
                                serverStatusText.setTextColor(getResources().getColor(R.color.red));
                                busStatusTxt.setTextColor(getResources().getColor(R.color.red));

                                serverStatusText.setText("未知");
                                busStatusTxt.setText("没有发现数据设备，请检查车辆");
                            } else {
                                // Gateway code 0 means closed and 1 means open.
                                if (gpsParameter.getServiceStatus() == 0) {

                                    serverStatusText.setText("未开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.red));
                                    openServiceSb.setCheckedNoEvent(false);
                                } else if (gpsParameter.getServiceStatus() == 1) {

                                    serverStatusText.setText("已开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));
                                    openServiceSb.setCheckedNoEvent(true);
                                    if (!getString(R.string.online_status).equals(busStatusTxt.getText()) && !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                                        busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                        busStatusTxt.setText("");
                                    }

                                }

                                // Reconciles the two sides, which use opposite codes. Gateway 0
                                // with server 1, or gateway 1 with server 0, means they agree, so
                                // nothing is sent. Any other pair reports the gateway's state in
                                // server coding. For example, gateway 1 and server 1 leads to
                                // reportServiceStatus(0); gateway 2 and server 0 leads to
                                // reportServiceStatus(1).
                                if (serviceStatus != null) {
                                    if (gpsParameter.getServiceStatus() == 0 && serviceStatus.getServiceOpenStatus() == 1) {
                                        return;
                                    }
                                    if (gpsParameter.getServiceStatus() == 1 && serviceStatus.getServiceOpenStatus() == 0) {
                                        return;
                                    }
                                    reportServiceStatus(gpsParameter.getServiceStatus() == 1 ? 0 : 1);
                                }
                            }
                        }

                    }
                }));
    }

    /**
     * 获取打开or关闭状态，真正的结果
     */
    private void checkServiceOpenOrCloseSuccess() {
        // Called on every countdown tick, so each call starts a new gateway read; errors are
        // ignored because the next tick tries again.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {


                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        if (gpsParameter != null) {
                            // A zero IMEI reply carries no usable state and is skipped.
                            if (Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0})) {
                                return;
                            }
                            // Replies that arrive after the wait has ended are ignored.
                            if (numberProgressDialog == null) {
                                return;
                            }
                            // Success for a close is gateway state 0; the screen is refreshed from
                            // the server and the dialog closed, which also stops further polling.
                            if (toOpenOrCloseService == 0 && gpsParameter.getServiceStatus() == 0) {
                                getServiceStatus();
                                getGPSDetail(false);

                                cancelNumberProgressDialog();
                            } else if (toOpenOrCloseService == 1 && gpsParameter.getServiceStatus() == 1) {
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
     * Bluetooth-only status read, used when getServiceStatus fails; it sets the label and switch
     * from the gateway code alone, and errors leave the screen unchanged.
     */
    private void getServiceStatusFromBle() {

        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getGatewayStatus(ueInfo.getMac2()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GpsParameter>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(GpsParameter gpsParameter) {
                        // Codes other than 0 or 1 and the zero-IMEI reply leave the screen
                        // unchanged.
                        if (gpsParameter != null) {
                            if (Arrays.equals(gpsParameter.getImei(), new byte[]{0, 0, 0, 0, 0, 0, 0, 0})) {
                                return;
                            }
                            if (gpsParameter.getServiceStatus() == 0) {

                                serverStatusText.setText("未开启");
                                serverStatusText.setTextColor(getResources().getColor(R.color.red));

                                openServiceSb.setCheckedNoEvent(false);
                            } else if (gpsParameter.getServiceStatus() == 1) {

                                serverStatusText.setText("已开启");
                                serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));

                                openServiceSb.setCheckedNoEvent(true);

                                if (!getString(R.string.online_status).equals(busStatusTxt.getText()) && !getString(R.string.offline_status).equals(busStatusTxt.getText())) {
                                    busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                    busStatusTxt.setText("");
                                }
                            }
                        }
                    }
                }));
    }

    /**
     * Reads the cached fault hex for this unit on a background thread and parses it with
     * parseFault; only a non-null result replaces rk4103Fault and updates the UI on the main
     * thread.
     */
    public void showFaultFromDB() {
        new AsyncTask<Void, Void, RK4103Fault>() {
            @Override
            protected RK4103Fault doInBackground(Void... params) {
                LatestCarStatus latestCarStatus = RealmManager.queryLatestCarStatus(ueInfo.getUeSn());

                // An empty cached description is treated as no cached fault.
                if (latestCarStatus == null || TextUtils.isEmpty(latestCarStatus.getFaultDescription())) {
                    return null;
                }
                // The hex string is converted twice: once to parse the record and once to keep the
                // raw bytes on it for the detail screens.
                RK4103Fault rk4103Fault = parseFault(CHexConver.hexStr2Bytes(latestCarStatus.getFaultDescription()));
                if (rk4103Fault != null) {
                    rk4103Fault.setFaultBytes(CHexConver.hexStr2Bytes(latestCarStatus.getFaultDescription()));
                }
                return rk4103Fault;
            }

            @Override
            protected void onPostExecute(RK4103Fault rk4103Fault) {
                super.onPostExecute(rk4103Fault);

                if (rk4103Fault != null) {
                    UeStatusActivity.this.rk4103Fault = rk4103Fault;
                    showFaultStatus(rk4103Fault);
                }
            }
        }.execute();
    }

    /**
     * Fetches faults from the gateway and the server at the same time. mergeDelayError lets one
     * source fail without cutting off the other, and holds the error until both finish. Each
     * source that succeeds calls onNext, so the later arrival decides the final display.
     */
    public void getFault(final boolean isRefresh) {
        addSub(Observable.mergeDelayError(getFaultFromBle(), getFaultFromServer())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    // This action runs on the main thread because of the subscribeOn below it,
                    // while the upstream subscribeOn(io) still decides where the two sources are
                    // subscribed.
                    @Override
                    public void call() {
                        // On a pull refresh the spinner from getGPSDetail already shows progress.
                        if (!isRefresh) {
                            showProgressDialog(getString(R.string.loading));
                        }
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread(), true)
                .subscribe(new Subscriber<RK4103Fault>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(RK4103Fault fault) {
                        // The first reply from either source dismisses the loading dialog, even if
                        // it is rejected below.
                        cancelProgressDialog();
                        // Only a non-null record with status 0 is shown and cached; anything else
                        // is ignored.
                        if (fault != null && fault.getStatus() == 0) {
                            rk4103Fault = fault;
                            showFaultStatus(rk4103Fault);

                            //保存到数据库里面

                            if (rk4103Fault != null && !TextUtils.isEmpty(rk4103Fault.toHexString())) {
                                // The first two hex digits are dropped before storing, for example
                                // "00AB12" becomes "AB12"; parseFault puts a zero byte back in
                                // front when the cache is read.
                                RealmManager.updateFault(WisdomFennonorApplication.getCurrentUeInfo(UeStatusActivity.this).getUeSn(), rk4103Fault.toHexString().substring(2, rk4103Fault.toHexString().length()));
                            }
                        }
                    }
                }));
    }

    /**
     * Gateway fault read for the current unit's MAC; the map passes each record through unchanged.
     */
    public Observable<RK4103Fault> getFaultFromBle() {
        return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getFault(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2()).map(new Func1<RK4103Fault, RK4103Fault>() {
            @Override
            public RK4103Fault call(RK4103Fault rk4103Fault) {
                return rk4103Fault;
            }
        });
    }

    /**
     * Server fault read; the hex string is parsed with parseFault. A response without data, or a
     * failed parse, emits null, which getFault ignores.
     */
    public Observable<RK4103Fault> getFaultFromServer() {
        return RKServices.getUeService().getCarFault(this, ueInfo.getUeSn()).map(new Func1<CarFaultResp, RK4103Fault>() {
            @Override
            public RK4103Fault call(CarFaultResp carFaultResp) {
                if (carFaultResp != null && carFaultResp.getData() != null) {
                    String fault = carFaultResp.getData().getFault();
                    RK4103Fault rk4103Fault = parseFault(CHexConver.hexStr2Bytes(fault));
                    if (rk4103Fault != null) {
                        rk4103Fault.setFaultBytes(CHexConver.hexStr2Bytes(fault));
                    }
                    return rk4103Fault;
                }
                return null;
            }
        });
    }

    /**
     * 获取gps状态
     */
    private void getGPSDetail(final boolean isRefresh) {
        // Loads the unit's server record and fills in the SIM-service text, the online or offline
        // label and, in one case, the service switch. doOnSubscribe runs on the main thread
        // because of the subscribeOn that follows it, showing either the pull spinner or the modal
        // dialog.
        addSub(RKServices.getUeService().getDataUnitInfo(this, ueInfo.getUeSn())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        if (isRefresh) {
                            ptrLayout.setRefreshing(true);
                        } else {

                            showProgressDialog(getString(R.string.loading));
                        }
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
                        // Both progress indicators are cleared before the network error toast.
                        cancelProgressDialog();

                        if (isRefresh) {
                            ptrLayout.setRefreshing(false);
                        }

                        ToastUtil.showInfoToast(UeStatusActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(DataUnitInfoResp dataUnitInfoResp) {
                        if (isRefresh) {
                            ptrLayout.setRefreshing(false);
                        }

                        cancelProgressDialog();

                        // State 0 is a successful response; a record without an IMEI leaves the
                        // service text as it was.
                        if (dataUnitInfoResp != null && dataUnitInfoResp.getState() == 0) {
                            DataUnitInfo data = dataUnitInfoResp.getData();

                            if (data != null) {
                                if (!TextUtils.isEmpty(data.getIMEI())) {

                                    // A record with an IMEI but no total flow gets the orange
                                    // third-party-SIM text; otherwise the no-fault text is shown.
                                    if (TextUtils.isEmpty(data.getTotalFlow())) {
                                        serviceInfoTxt.setText(getString(R.string.the_third_sim_no_service_data));
                                        serviceInfoTxt.setTextColor(getResources().getColor(R.color.orange));
                                    } else {

                                        serviceInfoTxt.setText(getString(R.string.no_faule));
                                        serviceInfoTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                    }
                                }

                                // "0" is the server's online code. With the Bluetooth link up, or
                                // when the server reports offline, the label follows the server
                                // unless it already shows the service-not-open text. When not
                                // connected and the server says online, the label shows online and
                                // the service is shown as open.
                                if (UeContentFragment.isConnected || !"0".equals(data.getOnlineStatus())) {
                                    if (!getString(R.string.service_is_not_open).equals(busStatusTxt.getText())) {
                                        if ("0".equals(data.getOnlineStatus())) {
                                            busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                            busStatusTxt.setText(getString(R.string.online_status));
                                        } else {
                                            busStatusTxt.setTextColor(getResources().getColor(R.color.red));
                                            busStatusTxt.setText(getString(R.string.offline_status));
                                        }
                                    }
                                } else {
                                    //未连接

                                    busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
                                    busStatusTxt.setText(getString(R.string.online_status));
                                    serverStatusText.setText("已开启");
                                    serverStatusText.setTextColor(getResources().getColor(R.color.secondary_text));

                                    openServiceSb.setCheckedNoEvent(true);

                                }

                            }
                        } else if (dataUnitInfoResp == null || dataUnitInfoResp.getState() != 1 || !TextUtils.isEmpty(dataUnitInfoResp.getMessage())) {

                            if (dataUnitInfoResp != null && !TextUtils.isEmpty(dataUnitInfoResp.getMessage())) {
                                ToastUtil.showInfoToast(UeStatusActivity.this, dataUnitInfoResp.getMessage(), ToastUtil.Position.TOP);
                            } else {
                                ToastUtil.showInfoToast(UeStatusActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                            }

                        }

                    }
                }));

    }

    /**
     * Click handler bound from the layout; whether the detail screen opens depends on the label
     * text set by showFaultStatus, and the current fault goes along under FAULT.
     */
    public void showLampUnit(View view) {
        if (lampStausTxt.getText().toString().equals("有故障")) {

            Intent intent = new Intent(this, LampUnitActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(extras);
            startActivity(intent);
        } else {

            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showElecUnit(View view) {
        if (engineStatusTxt.getText().equals("有故障")) {

            Intent intent = new Intent(this, ElecUnitActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(extras);
            startActivity(intent);
        } else {

            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }


    /**
     * The bus row always reports no fault and opens no detail screen.
     */
    public void showBusUnit(View view) {
        ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
    }

    public void showEcuUnit(View view) {
        if (ecuStatusTxt.getText().equals("有故障")) {

            Intent intent = new Intent(this, EcuUnitActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(extras);
            startActivity(intent);
        } else {

            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showCommunication(View view) {
        if (communicationTxt.getText().equals("有故障")) {

            Intent intent = new Intent(this, CommUnitActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(extras);
            startActivity(intent);
        } else {

            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    public void showBattery(View view) {
        if (batteryTxt.getText().equals("有故障")) {

            Intent intent = new Intent(this, BatteryUnitActivity.class);
            Bundle extras = new Bundle();
            extras.putSerializable(FAULT, rk4103Fault);
            intent.putExtras(extras);
            startActivity(intent);
        } else {

            ToastUtil.showInfoToast(this, "没有故障", ToastUtil.Position.TOP);
        }
    }

    /**
     * Opens the service details without passing any data; that screen gets its own data.
     */
    public void showServiceUnit(View view) {
        Intent intent = new Intent(this, ServiceInfoActivity.class);
        startActivity(intent);
    }

    public void showCarEquipment(View view) {
        Intent intent = new Intent(this, CarEquipmentActivity.class);
        startActivity(intent);
    }


    /**
     * Parses the bytes as they are, without the leading zero byte parseFault adds; any of the
     * three conversion exceptions gives null.
     */
    private RK4103Fault parseStatusFault(byte[] bytes) {
        try {

            return RkFieldConverter.bytes2entity(new RK4103Fault(), bytes);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (RkFieldException e) {
            e.printStackTrace();
        } catch (FieldConvertException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prepends one zero byte before conversion, so {AB, 12} is parsed as {00, AB, 12}; this
     * restores the leading byte that getFault strips before caching. A conversion failure returns
     * null, which every caller checks.
     */
    private RK4103Fault parseFault(byte[] bytes) {
        try {

            return RkFieldConverter.bytes2entity(new RK4103Fault(), ByteConvert.byteMerger(new byte[]{0}, bytes));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (RkFieldException e) {
            e.printStackTrace();
        } catch (FieldConvertException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Shows a cancelable, indeterminate dialog with a countdown. interval emits 0, 1, 2, and so
     * on, and the map turns these into 60, 59, 58; take(60) stops after the value 1, about 59
     * seconds later. Every value except 1 polls the gateway; the value 1 means the wait timed out.
     */
    private void showNumberProgressDialog(final String note) {
        // Clears any earlier countdown, so only one interval and dialog exist at a time.
        cancelNumberProgressDialog();
        numberProgressDialog = new MaterialDialog.Builder(this)
                .content(note)
                .cancelable(true).progress(true, 0)
                .show();
        // The content TextView is reused to show the remaining seconds next to the note.
        countDownText = numberProgressDialog.getContentView();
        interSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Integer>() {
                    @Override
                    public Integer call(Long tick) {

                        return 60 - tick.intValue();
                    }
                })
                .take(60)
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer secondsLeft) {

                        // After cancelNumberProgressDialog clears countDownText, ticks that were
                        // already queued do nothing.
                        if (countDownText != null) {
                            countDownText.setText(note + "(" + secondsLeft + ")");
                            // On timeout the screen is refreshed from the server instead of
                            // assuming success, and the dialog is closed.
                            if (secondsLeft == 1) {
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

    /**
     * Can be called any number of times; clearing the dialog and view references is what tells
     * late gateway replies and queued ticks that the wait is over.
     */
    private void cancelNumberProgressDialog() {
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

    /**
     * Plain notice with a single confirm button that only dismisses it.
     */
    @Override
    public void showAlertDialog(String message) {

        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 打开服务or关闭服务 提示对话框
     */
    private void showAlertDialog(final boolean isCheck, String message) {

        // Shown when the switch was moved without a Bluetooth link; confirm puts the switch back
        // to !isCheck without firing its listener.
        new AlertDialogWrapper.Builder(this)
                .setTitle(getString(R.string.please_note))
                .setMessage(message)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openServiceSb.setCheckedNoEvent(!isCheck);
                    }
                })
                .show();
    }

    /**
     * Writes the requested state to the gateway over Bluetooth. On success it posts OPEN_SUCCESS
     * or CLOSE_SUCCESS, which starts the countdown, re-reads the gateway for its IMEI and reports
     * the new state to the server. On failure it posts the matching FAIL event and stops there.
     */
    private void openOrCloseService(final boolean isOpen) {

        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().setGatewayStatus(ueInfo.getMac2(), "128938493939293", isOpen).
                subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<ConfigResult, Observable<GpsParameter>>() {
                    @Override
                    public Observable<GpsParameter> call(ConfigResult configResult) {
                        if (isOpen) {
                            if (configResult != null && configResult.isSuccess()) {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG", OPEN_SUCCESS));
                                return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2());

                            } else {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG", OPEN_FAIL));
                            }
                        } else {
                            if (configResult != null && configResult.isSuccess()) {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG", CLOSE_SUCCESS));
                                return WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2());
                            } else {
                                EventBus.getDefault().post(new MessageEvent("UE_STATUS_ACTIVITY_SHOW_DIALOG", CLOSE_FAIL));
                            }
                        }
                        // An empty stream completes the chain without calling the server or
                        // onError.
                        return Observable.empty();
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GpsParameter, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(GpsParameter gpsParameter) {
                        // When the gateway read gives no record, the server is sent an empty IMEI.
                        String imei = "";
                        if (gpsParameter != null) {
                            imei = gpsParameter.getImeiStr();
                        }
                        // Server coding is the reverse of the switch: open is sent as 0 and close
                        // as 1.
                        int status = isOpen ? 0 : 1;
                        return RKServices.getUeService().setServiceStatus(UeStatusActivity.this, ueInfo.getUeSn(), imei, status);
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any error puts the switch back; only this error message also opens a
                        // dialog.
                        openServiceSb.setCheckedNoEvent(!isOpen);
                        // Any error puts the switch back; only an error whose message equals the
                        // have-not-found-car text also asks the user to connect and retry.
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
     * Re-reads the gateway to get its IMEI, then sends the server the given status, which must
     * already be in server coding (0 open, 1 closed); the result and any error are ignored.
     */
    private void reportServiceStatus(final int serviceStatus) {
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService().getGatewayStatus(WisdomFennonorApplication.getCurrentUeInfo(getApplicationContext()).getMac2())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Func1<GpsParameter, Observable<BaseResp>>() {
                    @Override
                    public Observable<BaseResp> call(GpsParameter gpsParameter) {
                        return RKServices.getUeService().setServiceStatus(UeStatusActivity.this, ueInfo.getUeSn(), gpsParameter != null ? gpsParameter.getImeiStr() : "", serviceStatus);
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
     * 显示故障状态
     */
    public void showFaultStatus(RK4103Fault status) {

        // Resets the bus label to no fault on every call; getServiceStatus and onMessageEvent
        // later clear this text when the service is open. Callers pass only non-null records.
        busStatusTxt.setText(getString(R.string.no_faule));
        busStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));

        //常亮灯(近光灯.远光灯.尾灯.制动灯)

        if (status.getCbNearLight() == 1 ||

                status.getScNearLight() == 1 ||
                status.getCbBeam() == 1 ||
                status.getScBeam() == 1 ||
                status.getCbTaillight() == 1 ||
                status.getScTaillight() == 1 ||
                status.getCbBrakeLight() == 1 ||
                status.getScBrakeLight() == 1 ||
                //闪烁灯(前左转向灯.前右转向灯.后左转向灯.后右转向灯.背景灯1.背景灯2.背景灯3)

                status.getCbFrontLeftTurn() == 1 ||
                status.getScFrontLeftTurn() == 1 ||
                status.getCbFrontRightTurn() == 1 ||
                status.getScFrontRightTurn() == 1 ||
                status.getCbBackLeftTurn() == 1 ||
                status.getScBackLeftTurn() == 1 ||
                status.getCbBackRightTurn() == 1 ||
                status.getScBackRightTurn() == 1 ||
                status.getCbBackgroundLight1() == 1 ||
                status.getScBackgroundLight1() == 1 ||
                status.getCbBackgroundLight2() == 1 ||
                status.getScBackgroundLight2() == 1 ||
                status.getCbBackgroundLight3() == 1 ||
                status.getScBackgroundLight3() == 1) {
            //有故障

            lampStausTxt.setTextColor(getResources().getColor(R.color.red));
            // A group counts as faulty when any one of its flags equals 1; the no-fault path
            // resets only the label and color, and the error image is changed only on the fault
            // path.
            lampStausTxt.setText(getString(R.string.have_faule));
            lampFaultImage.setImageResource(R.drawable.check_item_error);
        } else {
            //显示没有故障

            lampStausTxt.setText(getString(R.string.no_faule));
            lampStausTxt.setTextColor(getResources().getColor(R.color.secondary_text));

        }

        // Any of the four handle, phase or Hall flags marks the motor group as faulty.
        if (status.getTurnedHandle() == 1 ||
                status.getBrakeHandle() == 1 ||
                status.getPhase() == 1 ||
                status.getHall() == 1) {

            engineFaultImage.setImageResource(R.drawable.check_item_error);
            engineStatusTxt.setTextColor(getResources().getColor(R.color.red));
            engineStatusTxt.setText(getString(R.string.have_faule));
        } else {

            engineStatusTxt.setText(getString(R.string.no_faule));
            engineStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));
        }

        // Either the G-sensor flag or the BLE flag marks the ECU group as faulty.
        if (status.getGsensor() == 1 ||
                status.getBle() == 1) {

            ecuFaultImage.setImageResource(R.drawable.check_item_error);
            ecuStatusTxt.setTextColor(getResources().getColor(R.color.red));
            ecuStatusTxt.setText(getString(R.string.have_faule));

        } else {
            ecuStatusTxt.setText(getString(R.string.no_faule));
            ecuStatusTxt.setTextColor(getResources().getColor(R.color.secondary_text));

        }

        // ECU link, GPS link or missing SIM marks the communication group as faulty.
        if (status.getEcuCommunication() == 1 ||
                status.getGpsCommunication() == 1 ||
                status.getNoSimAnomaly() == 1
                ) {
            communicationImage.setImageResource(R.drawable.check_item_error);
            communicationTxt.setTextColor(getResources().getColor(R.color.red));
            communicationTxt.setText(getString(R.string.have_faule));

        } else {
            communicationTxt.setText(getString(R.string.no_faule));
            communicationTxt.setTextColor(getResources().getColor(R.color.secondary_text));

        }


        // Any short-circuit, hardware, DC enable or DC voltage flag marks the battery group as
        // faulty.
        if (status.getShortCircuit() == 1 ||
                status.getHardwareFault() == 1 ||
                status.getDcEnableControl() == 1 ||
                status.getDcOutputOverVoltage() == 1 ||
                status.getDcOutputUnderVoltage() == 1) {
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
        // Stops the countdown interval and dialog so no tick polls the gateway or updates views
        // after the screen is gone.
        cancelNumberProgressDialog();

    }
}
