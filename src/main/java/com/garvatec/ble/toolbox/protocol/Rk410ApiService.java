/*
 * Declares the 410 command set as methods that take the device address first and return an
 * Observable of a reply model, with setAuthCodeCreator as the only void, non-command member. Its
 * key commands, setters and upgrade steps answer the same RemoteControlResult, ConfigResult and
 * upgrade result types as Rk4102ApiService. It differs by its Fault and ECUParameter models and by
 * restartECU, and it lacks power on/off and the custom and call/message parameters.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion4102;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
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
 * Commands for the 410 device: key functions, status and fault reads, parameters, firmware
 * upgrade and ECU restart, each answered through an Observable.
 */
public interface Rk410ApiService {

    /**
     * Only four key commands exist here; the power on and off commands are declared in
     * Rk4102ApiService alone.
     */
    Observable<RemoteControlResult> lock(String address);

    Observable<RemoteControlResult> unlock(String address);

    Observable<RemoteControlResult> find(String address);

    Observable<RemoteControlResult> openBox(String address);

    Observable<VehicleStatus> getVehicleStatus(String address);

    /**
     * Emits Fault, whereas the 4102 interface emits RK4102Fault.
     */
    Observable<Fault> getFault(String address);

    /**
     * Shares the FirmwareVersion4102 reply model with Rk4102ApiService even though this is the 410
     * interface.
     */
    Observable<FirmwareVersion4102> getFirmwareVersion(String address, int unit);

    /**
     * Syncing answers only a ConfigResult; reading back goes through getRemoteControllers, which
     * emits RemoteController models.
     */
    Observable<ConfigResult> syncRemoteController(String address, RemoteController rc);

    Observable<RemoteController> getRemoteControllers(String address, int index);

    Observable<ConfigResult> setRemainderRange(String address, boolean isOpen);

    Observable<RemainderRangeStatus> getRemainderRangeStatus(String address);

    Observable<ConfigResult> setBatteryParameter(String address, BatteryParameter bp);

    Observable<BatteryParameter> getBatteryParameter(String address);

    Observable<ConfigResult> setElectricMachineParameter(String address, ElectricMachineParameter emp);

    Observable<ElectricMachineParameter> getElectricMachineParameter(String address);

    /**
     * Uses ECUParameter in both directions, where the 4102 interface uses RK4102ECUParameter.
     */
    Observable<ConfigResult> setECUParameter(String address, ECUParameter ecup);

    Observable<ECUParameter> getECUParameter(String address);

    Observable<ConfigResult> setMotorControllerParameter(String address, MotorControllerParameter mcp);

    Observable<MotorControllerParameter> getMotorControllerParameter(String address);

    Observable<ConfigResult> setSpeedParameter(String address, SpeedParameter sp);

    Observable<SpeedParameter> getSpeedParameter(String address);

    Observable<ConfigResult> setGearParameter(String address, GearParameter gp);

    Observable<GearParameter> getGearParameter(String address);

    Observable<ConfigResult> setTurboParameter(String address, TurboParameter tp);

    Observable<TurboParameter> getTurboParameter(String address);

    Observable<ConfigResult> setGatewayStatus(String address, boolean isOpen);

    Observable<UpgradeRequestResult> requestUpgrade(String address, UpgradeFirmware uf);

    Observable<UpgradeResult> startPackage(String address, UpgradeStartPackage usp);

    /**
     * The upgrade data step takes raw bytes, unlike the other upgrade steps, which take a model
     * object.
     */
    Observable<UpgradeResult> transmitFrameData(String address, byte[] msg);

    Observable<UpgradeResult> endPackage(String address, UpgradeEndPackage uep);

    Observable<UpgradeResult> checkUpgradeFileMD5(String address, UpgradeFirmwareCheck ufc);

    /**
     * The one command without a 4102 counterpart; like the setters it answers ConfigResult.
     */
    Observable<ConfigResult> restartECU(String address);

    /**
     * Same signature as in Rk4102ApiService; the creator is the one BasicBle asks for an auth code
     * before a request that carries one goes out on a connection not yet authenticated.
     */
    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);
}
