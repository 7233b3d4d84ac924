/*
 * Shows identity and version details for a vehicle's control units, filling text views from
 * Bluetooth reads when the Bluetooth link is connected and from a server request otherwise.
 * onCreate binds the views, loads the current UeInfo and subscribes to two streams. The
 * vehicle-status stream keeps isUnLockOrParkOrDrive current. The connection-state stream calls
 * getBleData and getDcuAndEcu on CONNECTED and calls getCarVersionInfo on any other state.
 * uploadVersion sends the stored firmware versions to the server and uses isUnLockOrParkOrDrive to
 * decide whether the ECU part is included. onDestroy asks the Bluetooth client to cancel its
 * tasks.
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
import com.dalbetia.rkserverapi.model.BCUVersion;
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

import java.text.DecimalFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BatteryEquipmentActivity extends BaseActivity {
    /**
     * Set once in onCreate, before the connection-state subscription that can call getBleData,
     * because getBleData uses it without a null check.
     */
    private Rk4103ApiService rk4103ApiService;
    /**
     * Loaded in onCreate before any request is built. getMac2 addresses every Bluetooth request
     * and getUeSn keys every server call, so a null value would fail at the first of these uses.
     */
    private UeInfo ueInfo;
    /**
     * This field and the two below are checked by uploadVersion, which returns without sending
     * anything while any of the three is null.
     */
    private FirmwareVersion pcufirmwareVersion;
    private FirmwareVersion ecufirmwareVersion;
    /**
     * Assigned in the first step of getBleData from the read made with argument 0, only when that
     * read returns a non-null value.
     */
    private FirmwareVersion ccufirmwareVersion;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.ccuSn)
    TextView ccuSn;
    @BindView(R.id.ccuVersion)
    TextView ccuVersion;
    @BindView(R.id.dcuImei)
    TextView dcuImei;
    @BindView(R.id.dcuVersion)
    TextView dcuVersion;
    @BindView(R.id.dcuActTime)
    TextView dcuActTime;
    @BindView(R.id.bcuSn)
    TextView bcuSn;
    @BindView(R.id.bcuVersion)
    TextView bcuVersion;
    /**
     * The connection listener sets this to true on CONNECTED and to false on any other state.
     */
    boolean isConnected = false;
    /**
     * Starts false until a vehicle status arrives. It is written on an io thread and read by
     * uploadVersion and getDcuAndEcu, so those see whatever status was received last.
     */
    boolean isUnLockOrParkOrDrive = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_equipment);
        // Views must be bound before initToolbar and the setText calls below, since the annotated
        // fields are null until then.
        ButterKnife.bind(this);
        initToolbar(toolbar);
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        rk4103ApiService = WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).getRk4103ApiService();
        ccuSn.setText(ueInfo.getUeSn());
        // Observed on io rather than the main thread because the handler only sets a flag and
        // touches no views. For example, carStatus 2 sets the flag to true and carStatus 0 sets it
        // to false. A null status or an error leaves the previous value unchanged.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(this).getRk4103ApiService().getVehicleStatus(ueInfo.getMac2()).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(new Subscriber<VehicleStatus>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(VehicleStatus vehicleStatus) {
                if (null != vehicleStatus) {
                    if (vehicleStatus.getCarStatus() == 1 || vehicleStatus.getCarStatus() == 2 || vehicleStatus.getCarStatus() == 3) {
                        isUnLockOrParkOrDrive = true;
                    } else {
                        isUnLockOrParkOrDrive = false;
                    }
                }
            }
        }));
        // Any exception thrown while setting up this subscription is only printed, which leaves
        // the screen with just ccuSn filled.
        try {
            addSub(WisdomFennonorApplication.getRkBluetoothClient(this).observeConnectionStateChanges().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<RxBleConnection.RxBleConnectionState>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(RxBleConnection.RxBleConnectionState rxBleConnectionState) {
                    // Each emission reruns the loads, so a reconnect fetches the data again and a
                    // drop back to another state switches to the server-only path.
                    if (rxBleConnectionState == RxBleConnection.RxBleConnectionState.CONNECTED) {
                        isConnected = true;
                        getBleData();
                        getDcuAndEcu();
                    } else {
                        //未连接蓝牙，获取网络接口
                        isConnected = false;
                        getCarVersionInfo();
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***********
     * 获取蓝牙数据
     ************/
    private void getBleData() {
        // Chains three Bluetooth reads, each sent on io. Each result is handed to the main thread
        // to set a view before the next read starts. Because the steps are chained, an error at
        // any step reaches the empty onError, and the later reads are never made.
        addSub(rk4103ApiService.getFirmwareVersion(ueInfo.getMac2(), 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new Func1<FirmwareVersion, FirmwareVersion>() {
            @Override
            public FirmwareVersion call(FirmwareVersion firmwareVersion) {
                if (firmwareVersion != null) {
                    ccufirmwareVersion = firmwareVersion;
                    // Display form is RK plus the firm code, a dash, W, plus the soft code. For
                    // example, firm "A1" and soft "2" give "RKA1-W2".
                    ccuVersion.setText("RK"+firmwareVersion.getFirmVersionCode()+"-W"+firmwareVersion.getSoftVersionCode());
                }
                return firmwareVersion;
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<FirmwareVersion, Observable<FirmwareVersion>>() {
            @Override
            public Observable<FirmwareVersion> call(FirmwareVersion firmwareVersion) {
                // The previous result is ignored, so this read with argument 3 runs even when the
                // first read returned null.
                return rk4103ApiService.getFirmwareVersion(ueInfo.getMac2(), 3);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<FirmwareVersion, FirmwareVersion>() {
            @Override
            public FirmwareVersion call(FirmwareVersion firmwareVersion) {
                if (firmwareVersion != null) {
                    dcuVersion.setText("RK"+firmwareVersion.getFirmVersionCode()+"-W"+firmwareVersion.getSoftVersionCode());
                }
                return firmwareVersion;
            }
        }).observeOn(Schedulers.io()).flatMap(new Func1<FirmwareVersion, Observable<GpsParameter>>() {
            @Override
            public Observable<GpsParameter> call(FirmwareVersion firmwareVersion) {
                // This runs after the second read no matter what it returned. The gateway status
                // supplies the IMEI.
                return rk4103ApiService.getGatewayStatus(ueInfo.getMac2());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<GpsParameter>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(GpsParameter gpsParameter) {
                if (gpsParameter != null) {
                    // getDcuAndEcu also writes dcuImei, so whichever response arrives last decides
                    // what is shown.
                    dcuImei.setText(gpsParameter.getImeiStr());
                }
            }
        }));
    }

    /***
     * 上传版本信息
     *
     */
    public void uploadVersion() {
        // Returns silently when the device info or any of the three stored versions is missing.
        if (ueInfo == null || ccufirmwareVersion == null || pcufirmwareVersion == null || ecufirmwareVersion == null) {
            return;
        }
        UploadCarVersion uploadCarVersion = new UploadCarVersion();
        CCUVersion ccuVersion = new CCUVersion();
        // Uses the same prefixes as the display: W for the soft code and RK for the firm code. For
        // example, soft "5" becomes "W5". An empty code leaves that field unset.
        if (!TextUtils.isEmpty(ccufirmwareVersion.getSoftVersionCode())) {
            ccuVersion.setCcuFirmwareVersion("W" + ccufirmwareVersion.getSoftVersionCode());
        }
        if (!TextUtils.isEmpty(ccufirmwareVersion.getFirmVersionCode())) {
            ccuVersion.setCcuHardwareVersion("RK" + ccufirmwareVersion.getFirmVersionCode());
        }
        PCUVersion pcuVersion = new PCUVersion();
        if (!TextUtils.isEmpty(pcufirmwareVersion.getSoftVersionCode())) {
            pcuVersion.setPcuFirmwareVersion("W" + pcufirmwareVersion.getSoftVersionCode());
        }
        if (!TextUtils.isEmpty(pcufirmwareVersion.getFirmVersionCode())) {
            pcuVersion.setPcuHardwareVersion("RK" + pcufirmwareVersion.getFirmVersionCode());
        }
        // The ECU part is added only when the last vehicle status was 1, 2 or 3. Unlike the CCU
        // and PCU parts, its codes are sent without prefixes.
        if (isUnLockOrParkOrDrive) {
            ECUVersion ecuVersion = new ECUVersion();
            if (!TextUtils.isEmpty(ecufirmwareVersion.getSoftVersionCode()))
                ecuVersion.setEcuFirmwareVersion(ecufirmwareVersion.getSoftVersionCode());
            if (!TextUtils.isEmpty(ecufirmwareVersion.getFirmVersionCode()))
                ecuVersion.setEcuHardwareVersion(ecufirmwareVersion.getFirmVersionCode());
            uploadCarVersion.setEcu(ecuVersion);
        }

        uploadCarVersion.setCcu(ccuVersion);
        uploadCarVersion.setPcu(pcuVersion);
        // Errors are dropped and nothing is shown to the user. A successful response is not acted
        // on.
        addSub(RKServices.getUeService().uploadCarVersion(this, ueInfo.getUeSn(), uploadCarVersion).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BaseResp>() {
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

    /**
     * Runs while Bluetooth is connected and fills only the DCU views from the server. In this case
     * the CCU version comes from getBleData.
     */
    public void getDcuAndEcu() {
        addSub(RKServices.getUeService().getCarVersionInfo(this, ueInfo.getUeSn()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CarVersionInfoResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showInfoToast(BatteryEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

            }

            @Override
            public void onNext(CarVersionInfoResp carVersionInfoResp) {
                // State 0 takes the success path. Otherwise the server message is shown if it is
                // non-empty, and a generic network-error toast is shown if it is empty or the
                // response is null.
                if (carVersionInfoResp != null && carVersionInfoResp.getState() == 0) {
                    CarVersionInfo data = carVersionInfoResp.getData6();
                    if (data != null) {
                        DCUVersion dcu = data.getDcu();
                        ECUVersion ecu = data.getEcu();
                        if (dcu != null) {
                            // An empty IMEI clears the view rather than leaving older text in
                            // place.
                            dcuImei.setText(TextUtils.isEmpty(dcu.getImei()) ? "" : dcu.getImei());
                            // Shown as hardware-firmware only when both are present. For example,
                            // "H1" and "F2" give "H1-F2". If either is missing, the earlier text
                            // stays.
                            if (!TextUtils.isEmpty(dcu.getDcuHardwareVersion()) && !TextUtils.isEmpty(dcu.getDcuFirmwareVersion())) {
                                dcuVersion.setText(dcu.getDcuHardwareVersion() + "-" + dcu.getDcuFirmwareVersion());
                            }
                            dcuActTime.setText(TextUtils.isEmpty(dcu.getDcuActivateTime()) ? "" : dcu.getDcuActivateTime());
                        }
                        if (!isUnLockOrParkOrDrive && ecu != null) {
                            if (!TextUtils.isEmpty(ecu.getEcuHardwareVersion()) && !TextUtils.isEmpty(ecu.getEcuFirmwareVersion())) {
                            }
                        }
                    }
                } else if (carVersionInfoResp != null && !TextUtils.isEmpty(carVersionInfoResp.getMessage())) {
                    ToastUtil.showInfoToast(BatteryEquipmentActivity.this, carVersionInfoResp.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showInfoToast(BatteryEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

                }
            }
        }));
    }

    /**
     * Used when Bluetooth is not connected. It fills the CCU, DCU and BCU views from the server
     * and handles the response state the same way getDcuAndEcu does.
     */
    public void getCarVersionInfo() {
        addSub(RKServices.getUeService().getCarVersionInfo(this, ueInfo.getUeSn()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CarVersionInfoResp>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.showInfoToast(BatteryEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

            }

            @Override
            public void onNext(CarVersionInfoResp carVersionInfoResp) {
                if (carVersionInfoResp != null && carVersionInfoResp.getState() == 0) {
                    CarVersionInfo data = carVersionInfoResp.getData6();
                    if (data != null) {
                        CCUVersion ccu = data.getCcu();
                        PCUVersion pcu = data.getPcu();
                        DCUVersion dcu = data.getDcu();
                        ECUVersion ecu = data.getEcu();
                        BCUVersion bcu = data.getBcu();
                        if (ccu != null) {
                            // Needs both values, giving for example "H1-F2". If either is empty,
                            // the ccuVersion text is left as it was.
                            if (!TextUtils.isEmpty(ccu.getCcuHardwareVersion()) && !TextUtils.isEmpty(ccu.getCcuFirmwareVersion())) {
                                ccuVersion.setText(ccu.getCcuHardwareVersion() + "-" + ccu.getCcuFirmwareVersion());
                            }
                        }
                        if (pcu != null) {
                            if (!TextUtils.isEmpty(pcu.getPcuHardwareVersion())) {
                                TextUtils.isEmpty(pcu.getPcuFirmwareVersion());
                            }
                        }
                        if (dcu != null) {
                            dcuImei.setText(TextUtils.isEmpty(dcu.getImei()) ? "" : dcu.getImei());
                            if (!TextUtils.isEmpty(dcu.getDcuHardwareVersion()) && !TextUtils.isEmpty(dcu.getDcuFirmwareVersion())) {
                                dcuVersion.setText(dcu.getDcuHardwareVersion() + "-" + dcu.getDcuFirmwareVersion());
                            }
                            dcuActTime.setText(TextUtils.isEmpty(dcu.getDcuActivateTime()) ? "" : dcu.getDcuActivateTime());
                        }
                        if (ecu != null) {
                            if (!TextUtils.isEmpty(ecu.getEcuHardwareVersion())) {
                                TextUtils.isEmpty(ecu.getEcuFirmwareVersion());
                            }
                        }
                        if (bcu != null) {
                            bcuSn.setText(TextUtils.isEmpty(bcu.getBcuSn()) ? "" : bcu.getBcuSn());
                            // Pattern ##0.00 always prints two decimal places, so 1.5 becomes
                            // "1.50".
                            DecimalFormat df = new DecimalFormat("##0.00");
                            // Nothing changes unless at least one value is present. The firmware
                            // string loses its first character and the rest must parse as a float.
                            // For example, hardware "H2" and firmware "x1.5" give "H2-W1.50". A
                            // remainder that is not a number throws NumberFormatException inside
                            // onNext.
                            if (!TextUtils.isEmpty(bcu.getBcuHardwareVersion()) || !TextUtils.isEmpty(bcu.getBcuFirmwareVersion())) {
                                if (!TextUtils.isEmpty(bcu.getBcuHardwareVersion()) && !TextUtils.isEmpty(bcu.getBcuFirmwareVersion())) {
                                    bcuVersion.setText(bcu.getBcuHardwareVersion() + "-W" + df.format(Float.parseFloat(bcu.getBcuFirmwareVersion().substring(1))));
                                } else {
                                    // When only one value is present it is shown alone. For
                                    // example, hardware "H2" alone gives "H2", and firmware "x3"
                                    // alone gives "W3.00", with no dash.
                                    bcuVersion.setText((TextUtils.isEmpty(bcu.getBcuHardwareVersion()) ? "" : bcu.getBcuHardwareVersion())
                                            + (TextUtils.isEmpty(bcu.getBcuFirmwareVersion()) ? "" : "W" + df.format(Float.parseFloat(bcu.getBcuFirmwareVersion().substring(1)))));
                                }
                            }
                        }
                    }
                } else if (carVersionInfoResp != null && !TextUtils.isEmpty(carVersionInfoResp.getMessage())) {
                    ToastUtil.showInfoToast(BatteryEquipmentActivity.this, carVersionInfoResp.getMessage(), ToastUtil.Position.TOP);
                } else {
                    ToastUtil.showInfoToast(BatteryEquipmentActivity.this, getString(R.string.net_exception), ToastUtil.Position.TOP);

                }
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every task on the Bluetooth client returned by the application, not only the
        // requests made by this screen.
        WisdomFennonorApplication.getRkBluetoothClient(getApplicationContext()).cancelAllTask();
    }

    private void getVersionStatus() {
        // Reads the version with argument 4 and shows it in the BCU views, using ueSn as the
        // serial. A null result shows a failure toast, and errors are ignored.
        addSub(WisdomFennonorApplication.getRkBluetoothClient(getBaseContext()).getRk4103ApiService().getFirmwareVersion(ueInfo.getMac2(), 4).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FirmwareVersion>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(FirmwareVersion firmwareVersion) {
                if (firmwareVersion != null) {
                    bcuSn.setText(ueInfo.getUeSn());
                    if (!TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) || !TextUtils.isEmpty(firmwareVersion.getFirmVersionCode())) {
                        if (!TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) && !TextUtils.isEmpty(firmwareVersion.getFirmVersionCode())) {
                            // When both codes are present the result takes the form
                            // RK<firm>-W<soft>, for example "RKA1-W2".
                            bcuVersion.setText("RK" + firmwareVersion.getFirmVersionCode() + "-W" + firmwareVersion.getSoftVersionCode());
                        } else {
                            // When only one code is present the result is "RK" plus the firm code,
                            // or " W" plus the soft code with a leading space and no dash.
                            bcuVersion.setText((TextUtils.isEmpty(firmwareVersion.getFirmVersionCode()) ? "" : "RK" + firmwareVersion.getFirmVersionCode())
                                    + (TextUtils.isEmpty(firmwareVersion.getSoftVersionCode()) ? "" : " W" + firmwareVersion.getSoftVersionCode()));
                        }
                    }
                } else {
                    ToastUtil.showInfoToast(BatteryEquipmentActivity.this, "获取bcu版本失败", ToastUtil.Position.TOP);
                }
            }
        }));
    }
}
