/*
 * Shows version details for a car's units, labelled CCU, PCU, DCU and ECU, and can upload them to
 * a server. onCreate reads the current ue and subscribes to two streams: a vehicle status query
 * that sets isUnLockOrParkOrDrive, and the Bluetooth connection state. On CONNECTED it reads
 * firmware over BLE (getBleData) and fetches DCU and ECU data from the server (getDcuAndEcu). On
 * any other state it fetches every unit from the server (getCarVersionInfo). All view updates run
 * on the main thread, but the requests run side by side, so the last response to arrive decides
 * what a shared text view shows.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.polidea.rxandroidble.RxBleConnection;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.model.CCUVersion;
import com.dalbetia.rkserverapi.model.CarVersionInfo;
import com.dalbetia.rkserverapi.model.DCUVersion;
import com.dalbetia.rkserverapi.model.ECUVersion;
import com.dalbetia.rkserverapi.model.PCUVersion;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UploadCarVersion;
import com.dalbetia.rkserverapi.resp.BaseResp;
import com.dalbetia.rkserverapi.resp.CarVersionInfoResp;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.utils.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CarEquipmentActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ccuSn)
    TextView ccuSn;

    @BindView(R.id.ccuVersion)
    TextView ccuVersion;

    @BindView(R.id.ccuActTime)
    TextView ccuActTime;

    @BindView(R.id.pcuVersion)
    TextView pcuVersion;

    @BindView(R.id.dcuImei)
    TextView dcuImei;

    @BindView(R.id.dcuVersion)
    TextView dcuVersion;

    @BindView(R.id.dcuActTime)
    TextView dcuActTime;

    @BindView(R.id.ecuSn)
    TextView ecuSn;

    @BindView(R.id.ecuVersion)
    TextView ecuVersion;

    @BindView(R.id.ecuActTime)
    TextView ecuActTime;

    /**
     * Current ue taken from the application. onCreate dereferences it without a null check, and
     * every BLE and server call takes its MAC or serial number from it.
     */
    private UeInfo ueInfo;

    /**
     * BLE protocol service that getBleData uses for its chained firmware and gateway reads.
     */
    private Rk4103ApiService rk4103ApiService;

    /**
     * Last CCU firmware read over BLE. uploadVersion sends nothing unless this field, the PCU
     * field and the ECU field are all non-null.
     */
    private FirmwareVersion ccufirmwareVersion;

    private FirmwareVersion pcufirmwareVersion;

    private FirmwareVersion ecufirmwareVersion;

    /**
     * Holds the outcome of the latest connection event. Only the connection-state subscriber
     * writes it, on the main thread, and the status handler reads it to decide whether to clear
     * the ECU views.
     */
    boolean isConnected = false;

    /**
     * True when the last reported car status was 1, 2 or 3. It is set on the main thread by the
     * status query in onCreate and decides whether server ECU data is shown and whether ECU data
     * is uploaded.
     */
    boolean isUnLockOrParkOrDrive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_equipment);
        // Binding has to happen before any setText below, because the view fields stay null until
        // it runs.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService();
        // The CCU serial comes straight from the stored ue, not from BLE or the server.
        ccuSn.setText(ueInfo.getUeSn());
        // Queries on an io thread and handles the status on the main thread. A null status leaves
        // the flag unchanged.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getVehicleStatus(ueInfo.getMac2())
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
                            if (vehicleStatus.getCarStatus() == 1 ||
                                    vehicleStatus.getCarStatus() == 2 ||
                                    vehicleStatus.getCarStatus() == 3) {
                                isUnLockOrParkOrDrive = true;
                                // If the status arrives after getDcuAndEcu has already shown
                                // server ECU data, this blanks that data. If the status arrives
                                // first, getDcuAndEcu skips ECU because the flag is already true.
                                if (isConnected) {
                                    ecuSn.setText("");
                                    ecuVersion.setText("");
                                }
                            } else {
                                isUnLockOrParkOrDrive = false;
                            }
                        }
                    }
                }));
        // Any exception thrown while subscribing is printed, and the screen then runs without
        // connection updates.
        try {
            addSub(WisdomFennonorApplication.getRkBluetoothClient(this).observeConnectionStateChanges()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RxBleConnection.RxBleConnectionState>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
                            // Each CONNECTED event starts a new BLE read and a new server fetch.
                            // Every other state, including connecting and disconnecting, goes down
                            // the server-only path, so several fetches can overlap.
                            if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
                                isConnected = true;
                                getBleData();
                                getDcuAndEcu();
                            } else {
                                isConnected = false;
                                getCarVersionInfo();
                            }
                        }
                    }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs three BLE requests in turn: firmware index 0, shown as the CCU version; firmware index
     * 3, shown as the DCU version; then gateway status, shown as the DCU IMEI. The observeOn calls
     * alternate so that each map touches views on the main thread and each following request
     * starts on an io thread. The flatMaps ignore their input, so a null firmware only skips its
     * own text and the chain carries on. An error at any step ends the chain, and the remaining
     * views keep their earlier text.
     */
    private void getBleData() {
        addSub(rk4103ApiService.getFirmwareVersion(ueInfo.getMac2(), 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<FirmwareVersion, FirmwareVersion>() {
                    @Override
                    public FirmwareVersion call(FirmwareVersion firmwareVersion) {
                        if (firmwareVersion != null) {
                            ccufirmwareVersion = firmwareVersion;
                            // Formats the text as RK<firm>-W<soft>; for example, firm 12 and soft
                            // 3 give RK12-W3.
                            ccuVersion.
                                    setText("RK" + firmwareVersion.getFirmVersionCode() + "-W" + firmwareVersion.getSoftVersionCode());
                        }
                        return firmwareVersion;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<FirmwareVersion, Observable<FirmwareVersion>>() {
                    @Override
                    public Observable<FirmwareVersion> call(FirmwareVersion firmwareVersion) {
                        return rk4103ApiService.getFirmwareVersion(ueInfo.getMac2(), 3);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<FirmwareVersion, FirmwareVersion>() {
                    @Override
                    public FirmwareVersion call(FirmwareVersion firmwareVersion) {
                        if (firmwareVersion != null) {
                            // getDcuAndEcu also writes this view, in hardware-firmware form, so
                            // whichever response lands last is what is shown.
                            dcuVersion.setText("RK" + firmwareVersion.getFirmVersionCode() + "-W" + firmwareVersion.getSoftVersionCode());
                        }
                        return firmwareVersion;
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Func1<FirmwareVersion, Observable<GpsParameter>>() {
                    @Override
                    public Observable<GpsParameter> call(FirmwareVersion firmwareVersion) {
                        return rk4103ApiService.getGatewayStatus(ueInfo.getMac2());
                    }
                })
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
                        if (gpsParameter != null) {
                            // getDcuAndEcu also sets dcuImei from the server, so the value shown
                            // depends on which of the two responses arrives last.
                            dcuImei.setText(gpsParameter.getImeiStr());
                        }
                    }
                }));

    }

    /**
     * Sends the CCU and PCU versions for the current ue, plus the ECU version when the status flag
     * is set. If ueInfo or any of the three firmware fields is null, it returns without making a
     * request.
     */
    public void uploadVersion() {
        if (ueInfo != null && ccufirmwareVersion != null &&
                pcufirmwareVersion != null &&
                ecufirmwareVersion != null) {
            UploadCarVersion uploadCarVersion = new UploadCarVersion();
            CCUVersion ccu = new CCUVersion();
            // An empty code leaves its field unset rather than sending a bare prefix; for example,
            // soft code 5 becomes W5 and firm code 12 becomes RK12.
            if (!TextUtils.isEmpty(ccufirmwareVersion.getSoftVersionCode())) {
                ccu.setCcuFirmwareVersion("W" + ccufirmwareVersion.getSoftVersionCode());
            }
            if (!TextUtils.isEmpty(ccufirmwareVersion.getFirmVersionCode())) {
                ccu.setCcuHardwareVersion("RK" + ccufirmwareVersion.getFirmVersionCode());
            }
            PCUVersion pcuVersion = new PCUVersion();
            if (!TextUtils.isEmpty(pcufirmwareVersion.getSoftVersionCode())) {
                pcuVersion.setPcuFirmwareVersion("W" + pcufirmwareVersion.getSoftVersionCode());
            }
            if (!TextUtils.isEmpty(pcufirmwareVersion.getFirmVersionCode())) {
                pcuVersion.setPcuHardwareVersion("RK" + pcufirmwareVersion.getFirmVersionCode());
            }
            // ECU codes are sent without prefixes. The serial is read from the ecuSn view, so it
            // is whatever text is currently shown; when the status handler has blanked that view,
            // the serial is left unset.
            if (isUnLockOrParkOrDrive) {
                ECUVersion ecuVersion = new ECUVersion();
                if (!TextUtils.isEmpty(ecuSn.getText().toString())) {
                    ecuVersion.setEcuSn(ecuSn.getText().toString());
                }
                if (!TextUtils.isEmpty(ecufirmwareVersion.getSoftVersionCode())) {
                    ecuVersion.setEcuFirmwareVersion(ecufirmwareVersion.getSoftVersionCode());
                }
                if (!TextUtils.isEmpty(ecufirmwareVersion.getFirmVersionCode())) {
                    ecuVersion.setEcuHardwareVersion(ecufirmwareVersion.getFirmVersionCode());
                }
                uploadCarVersion.setEcu(ecuVersion);
            }
            uploadCarVersion.setCcu(ccu);
            uploadCarVersion.setPcu(pcuVersion);
            // The upload runs on an io thread and its response is handled on the main thread; no
            // view changes as a result.
            addSub(RKServices.getUeService().uploadCarVersion(this, ueInfo.getUeSn(), uploadCarVersion).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(new Subscriber<BaseResp>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResp baseResp) {
                            if (baseResp != null) {
                                baseResp.getState();
                            }
                        }
                    }));
        }
    }


    /**
     * 蓝牙连接情况下，获取DCU ECU 数据
     */
    public void getDcuAndEcu() {
        // Fetches the same server record as getCarVersionInfo but applies only its DCU and ECU
        // parts, leaving CCU and PCU to the BLE read.
        addSub(RKServices.getUeService().getCarVersionInfo(this, ueInfo.getUeSn()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CarVersionInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows the generic network error at the top of the
                        // screen and leaves every view unchanged.
                        ToastUtil.showInfoToast(CarEquipmentActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(CarVersionInfoResp carVersionInfoResp) {
                        // State 0 is the success case. A non-zero state with a message shows that
                        // message; a null response, or a message that is empty, shows the generic
                        // network error.
                        if (carVersionInfoResp != null && carVersionInfoResp.getState() == 0) {
                            CarVersionInfo carVersionInfo = carVersionInfoResp.getData6();
                            if (carVersionInfo != null) {
                                DCUVersion dcuVersion = carVersionInfo.getDcu();
                                ECUVersion ecuVersion = carVersionInfo.getEcu();
                                if (dcuVersion != null) {
                                    dcuImei.setText(TextUtils.isEmpty(dcuVersion.getImei()) ? "" : dcuVersion.getImei());
                                    // The version text is set only when both parts are non-empty
                                    // (for example, H1 and F2 give H1-F2); otherwise the earlier
                                    // text stays. The IMEI and activation time, by contrast, are
                                    // overwritten with an empty string when missing.
                                    if (!TextUtils.isEmpty(dcuVersion.getDcuHardwareVersion()) && !TextUtils.isEmpty(dcuVersion.getDcuFirmwareVersion())) {
                                        CarEquipmentActivity.this.dcuVersion.setText(dcuVersion.getDcuHardwareVersion() + "-" + dcuVersion.getDcuFirmwareVersion());
                                    }
                                    dcuActTime.setText(TextUtils.isEmpty(dcuVersion.getDcuActivateTime()) ? "" : dcuVersion.getDcuActivateTime());
                                }

                                // Server ECU data is shown only while the status flag is false;
                                // the status handler covers the case where the flag becomes true
                                // after this point.
                                if (!isUnLockOrParkOrDrive && ecuVersion != null) {
                                    ecuSn.setText(TextUtils.isEmpty(ecuVersion.getEcuSn()) ? "" : ecuVersion.getEcuSn());
                                    if (!TextUtils.isEmpty(ecuVersion.getEcuHardwareVersion()) && !TextUtils.isEmpty(ecuVersion.getEcuFirmwareVersion())) {
                                        // Both versions must be present, but only the firmware
                                        // part is displayed.
                                        CarEquipmentActivity.this.ecuVersion.setText(ecuVersion.getEcuFirmwareVersion());
                                    }
                                }
                            }
                        } else if (carVersionInfoResp != null && !TextUtils.isEmpty(carVersionInfoResp.getMessage())) {
                            ToastUtil.showInfoToast(CarEquipmentActivity.this, carVersionInfoResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(CarEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                    }
                }));
    }

    /**
     * 蓝牙获取不到的时候调用服务器
     */
    public void getCarVersionInfo() {
        // Applies every unit the server returns. ECU data is included whatever the status flag
        // says, because this path runs whenever BLE is not connected.
        addSub(RKServices.getUeService().getCarVersionInfo(this, ueInfo.getUeSn()).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<CarVersionInfoResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showInfoToast(CarEquipmentActivity.this,
                                getString(R.string.net_exception), ToastUtil.Position.TOP);
                    }

                    @Override
                    public void onNext(CarVersionInfoResp carVersionInfoResp) {
                        if (carVersionInfoResp != null && carVersionInfoResp.getState() == 0) {
                            CarVersionInfo carVersionInfo = carVersionInfoResp.getData6();
                            if (carVersionInfo != null) {
                                CCUVersion ccuVersionl = carVersionInfo.getCcu();
                                PCUVersion pcuVersion = carVersionInfo.getPcu();
                                DCUVersion dcuVersion = carVersionInfo.getDcu();
                                ECUVersion ecuVersion = carVersionInfo.getEcu();
                                // CCU and PCU use the same rule as DCU: the hardware-firmware text
                                // is set only when both parts are non-empty.
                                if (ccuVersionl != null) {
                                    if (!TextUtils.isEmpty(ccuVersionl.getCcuHardwareVersion()) && !TextUtils.isEmpty(ccuVersionl.getCcuFirmwareVersion())) {
                                        ccuVersion.setText(ccuVersionl.getCcuHardwareVersion() + "-" + ccuVersionl.getCcuFirmwareVersion());
                                    }
                                }
                                if (pcuVersion != null) {
                                    if (!TextUtils.isEmpty(pcuVersion.getPcuHardwareVersion()) && !TextUtils.isEmpty(pcuVersion.getPcuFirmwareVersion())) {
                                        CarEquipmentActivity.this.pcuVersion.setText(pcuVersion.getPcuHardwareVersion() + "-" + pcuVersion.getPcuFirmwareVersion());
                                    }
                                }
                                if (dcuVersion != null) {
                                    dcuImei.setText(TextUtils.isEmpty(dcuVersion.getImei()) ? "" : dcuVersion.getImei());
                                    if (!TextUtils.isEmpty(dcuVersion.getDcuHardwareVersion()) && !TextUtils.isEmpty(dcuVersion.getDcuFirmwareVersion())) {
                                        CarEquipmentActivity.this.dcuVersion.setText(dcuVersion.getDcuHardwareVersion() + "-" + dcuVersion.getDcuFirmwareVersion());
                                    }
                                    dcuActTime.setText(TextUtils.isEmpty(dcuVersion.getDcuActivateTime()) ? "" : dcuVersion.getDcuActivateTime());
                                }
                                // Unlike in getDcuAndEcu, ECU data here is not gated by
                                // isUnLockOrParkOrDrive.
                                if (ecuVersion != null) {
                                    ecuSn.setText(TextUtils.isEmpty(ecuVersion.getEcuSn()) ? "" : ecuVersion.getEcuSn());
                                    if (!TextUtils.isEmpty(ecuVersion.getEcuHardwareVersion()) && !TextUtils.isEmpty(ecuVersion.getEcuFirmwareVersion())) {
                                        CarEquipmentActivity.this.ecuVersion.setText(ecuVersion.getEcuFirmwareVersion());
                                    }
                                }
                            }
                        } else if (carVersionInfoResp != null && !TextUtils.isEmpty(carVersionInfoResp.getMessage())) {
                            ToastUtil.showInfoToast(CarEquipmentActivity.this, carVersionInfoResp.getMessage(), ToastUtil.Position.TOP);
                        } else {
                            ToastUtil.showInfoToast(CarEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);
                        }

                    }
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base class teardown, cancels pending tasks on the shared Bluetooth client
        // obtained through the application context.
        WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).cancelAllTask();
    }
}
