/*
 * Declares the 4102 command set as methods that each take the device address first and return an
 * Observable of a reply model; only setAuthCodeCreator is not a command, and it returns void. Key
 * commands answer RemoteControlResult, every setter (sync and set) answers ConfigResult, most
 * getters emit the same model their setter takes, and the upgrade steps answer
 * UpgradeRequestResult and then UpgradeResult. Compared with Rk410ApiService, it adds power on/off
 * and the custom and call/message parameters, drops restartECU, and uses its own fault and ECU
 * parameter models.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion4102;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import rx.Observable;

/**
 * Commands for the 4102 device: those of the 410 without the ECU restart, plus power on and
 * off, custom and call/message parameters, each answered through an Observable.
 */
public interface Rk4102ApiService {

    Observable<RemoteControlResult> lock(String deviceAddress);

    Observable<RemoteControlResult> unlock(String deviceAddress);

    Observable<RemoteControlResult> find(String deviceAddress);

    Observable<RemoteControlResult> openBox(String deviceAddress);

    /**
     * powerOn and powerOff have no counterpart in Rk410ApiService; like the other key commands
     * they answer RemoteControlResult.
     */
    Observable<RemoteControlResult> powerOn(String deviceAddress);

    Observable<RemoteControlResult> powerOff(String deviceAddress);

    Observable<VehicleStatus> getVehicleStatus(String deviceAddress);

    /**
     * Emits RK4102Fault, where Rk410ApiService emits Fault for the same call.
     */
    Observable<RK4102Fault> getFault(String deviceAddress);

    /**
     * The reply model FirmwareVersion4102 is the one Rk410ApiService uses too.
     */
    Observable<FirmwareVersion4102> getFirmwareVersion(String deviceAddress, int type);

    Observable<ConfigResult> syncRemoteController(String deviceAddress, RemoteController remoteController);

    Observable<RemoteController> getRemoteControllers(String deviceAddress, int index);

    /**
     * The setter takes only a boolean, while getRemainderRangeStatus emits a RemainderRangeStatus
     * model rather than that boolean.
     */
    Observable<ConfigResult> setRemainderRange(String deviceAddress, boolean display);

    Observable<RemainderRangeStatus> getRemainderRangeStatus(String deviceAddress);

    Observable<ConfigResult> setBatteryParameter(String deviceAddress, BatteryParameter batteryParameter);

    Observable<BatteryParameter> getBatteryParameter(String deviceAddress);

    Observable<ConfigResult> setElectricMachineParameter(String deviceAddress, ElectricMachineParameter electricMachineParameter);

    Observable<ElectricMachineParameter> getElectricMachineParameter(String deviceAddress);

    /**
     * Takes RK4102ECUParameter, and getECUParameter emits it, instead of the ECUParameter of
     * Rk410ApiService.
     */
    Observable<ConfigResult> setECUParameter(String deviceAddress, RK4102ECUParameter ecuParameter);

    Observable<RK4102ECUParameter> getECUParameter(String deviceAddress);

    Observable<ConfigResult> setCustParameter(String deviceAddress, CustParameter custParameter);

    Observable<CustParameter> getCustParameter(String deviceAddress);

    /**
     * No getter is declared for call and message parameters, so a ConfigResult is all that comes
     * back for them.
     */
    Observable<ConfigResult> setCallAndMsgParameter(String deviceAddress, CallAndMsgParameter callAndMsgParameter);

    Observable<ConfigResult> setMotorControllerParameter(String deviceAddress, MotorControllerParameter motorControllerParameter);

    Observable<MotorControllerParameter> getMotorControllerParameter(String deviceAddress);

    Observable<ConfigResult> setSpeedParameter(String deviceAddress, SpeedParameter speedParameter);

    Observable<SpeedParameter> getSpeedParameter(String deviceAddress);

    Observable<ConfigResult> setGearParameter(String deviceAddress, GearParameter gearParameter);

    Observable<GearParameter> getGearParameter(String deviceAddress);

    Observable<ConfigResult> setTurboParameter(String deviceAddress, TurboParameter turboParameter);

    Observable<TurboParameter> getTurboParameter(String deviceAddress);

    /**
     * setGatewayStatus has no getter in either service interface.
     */
    Observable<ConfigResult> setGatewayStatus(String deviceAddress, boolean open);

    Observable<UpgradeRequestResult> requestUpgrade(String deviceAddress, UpgradeFirmware upgradeFirmware);

    Observable<UpgradeResult> startPackage(String deviceAddress, UpgradeStartPackage upgradeStartPackage);

    /**
     * The one command here that takes raw bytes instead of a model object.
     */
    Observable<UpgradeResult> transmitFrameData(String deviceAddress, byte[] data);

    Observable<UpgradeResult> endPackage(String deviceAddress, UpgradeEndPackage upgradeEndPackage);

    Observable<UpgradeResult> checkUpgradeFileMD5(String deviceAddress, UpgradeFirmwareCheck upgradeFirmwareCheck);

    /**
     * Takes the AuthCodeCreator type that BleRequest holds; BasicBle calls its createAuthCode with
     * an AuthCodeDeliverer before it sends a request that carries one on a connection not yet
     * authenticated, and fails that request if no code arrives within 20 seconds.
     */
    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);
}
