/*
 * Adapts an Rk4102ApiService to the YadeaApiService type by forwarding each method, with its
 * arguments unchanged, to the one wrapped instance given to the constructor. Every command returns
 * the wrapped service's Observable as is, so when work starts and how errors arrive are whatever
 * that service produces; no operator is added here. The only state is the final reference to the
 * wrapped service, and setAuthCodeCreator also goes straight to it, so this class keeps nothing of
 * its own between calls.
 */
package com.garvatec.ble.toolbox.protocol.custom;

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
import com.garvatec.ble.toolbox.protocol.Rk4102ApiService;

import rx.Observable;

/**
 * Passes every command to the 4102 service it wraps.
 */
public class YadeaApiServiceImpl implements YadeaApiService {

    /**
     * Set once in the constructor and never replaced, so every call on one instance reaches the
     * same underlying service and shares whatever state that service keeps.
     */
    private final Rk4102ApiService service;

    /**
     * No null check is made: a null service is accepted here, and each forwarded call then throws
     * NullPointerException.
     */
    public YadeaApiServiceImpl(Rk4102ApiService service) {
        this.service = service;
    }

    /**
     * This and the five remote-control commands after it pass the device address through
     * untouched; no format check or normalisation happens in this class.
     */
    @Override
    public Observable<RemoteControlResult> lock(String deviceAddress) {
        return service.lock(deviceAddress);
    }

    @Override
    public Observable<RemoteControlResult> unlock(String deviceAddress) {
        return service.unlock(deviceAddress);
    }

    @Override
    public Observable<RemoteControlResult> find(String deviceAddress) {
        return service.find(deviceAddress);
    }

    @Override
    public Observable<RemoteControlResult> openBox(String deviceAddress) {
        return service.openBox(deviceAddress);
    }

    @Override
    public Observable<RemoteControlResult> powerOn(String deviceAddress) {
        return service.powerOn(deviceAddress);
    }

    @Override
    public Observable<RemoteControlResult> powerOff(String deviceAddress) {
        return service.powerOff(deviceAddress);
    }

    /**
     * Reads pass through the same way; the returned model is the one the wrapped service decodes,
     * with no field adjusted here.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(String deviceAddress) {
        return service.getVehicleStatus(deviceAddress);
    }

    @Override
    public Observable<RK4102Fault> getFault(String deviceAddress) {
        return service.getFault(deviceAddress);
    }

    /**
     * The type value goes through unchecked, so its valid range is set only by the wrapped
     * service.
     */
    @Override
    public Observable<FirmwareVersion4102> getFirmwareVersion(String deviceAddress, int type) {
        return service.getFirmwareVersion(deviceAddress, type);
    }

    @Override
    public Observable<ConfigResult> syncRemoteController(String deviceAddress, RemoteController remoteController) {
        return service.syncRemoteController(deviceAddress, remoteController);
    }

    /**
     * The index is forwarded as given and this class does no paging, so reading several
     * controllers takes one call per index.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(String deviceAddress, int index) {
        return service.getRemoteControllers(deviceAddress, index);
    }

    @Override
    public Observable<ConfigResult> setRemainderRange(String deviceAddress, boolean display) {
        return service.setRemainderRange(deviceAddress, display);
    }

    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String deviceAddress) {
        return service.getRemainderRangeStatus(deviceAddress);
    }

    /**
     * Setter commands hand over the caller's parameter object by reference, neither copied nor
     * validated here; the outcome comes back as the ConfigResult from the wrapped service.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(String deviceAddress, BatteryParameter batteryParameter) {
        return service.setBatteryParameter(deviceAddress, batteryParameter);
    }

    @Override
    public Observable<BatteryParameter> getBatteryParameter(String deviceAddress) {
        return service.getBatteryParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String deviceAddress, ElectricMachineParameter electricMachineParameter) {
        return service.setElectricMachineParameter(deviceAddress, electricMachineParameter);
    }

    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String deviceAddress) {
        return service.getElectricMachineParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setECUParameter(String deviceAddress, RK4102ECUParameter ecuParameter) {
        return service.setECUParameter(deviceAddress, ecuParameter);
    }

    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String deviceAddress) {
        return service.getECUParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setCustParameter(String deviceAddress, CustParameter custParameter) {
        return service.setCustParameter(deviceAddress, custParameter);
    }

    @Override
    public Observable<CustParameter> getCustParameter(String deviceAddress) {
        return service.getCustParameter(deviceAddress);
    }

    /**
     * Call and message prompts have only a setter in this class; no matching getter is forwarded.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String deviceAddress, CallAndMsgParameter callAndMsgParameter) {
        return service.setCallAndMsgParameter(deviceAddress, callAndMsgParameter);
    }

    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String deviceAddress, MotorControllerParameter motorControllerParameter) {
        return service.setMotorControllerParameter(deviceAddress, motorControllerParameter);
    }

    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String deviceAddress) {
        return service.getMotorControllerParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setSpeedParameter(String deviceAddress, SpeedParameter speedParameter) {
        return service.setSpeedParameter(deviceAddress, speedParameter);
    }

    @Override
    public Observable<SpeedParameter> getSpeedParameter(String deviceAddress) {
        return service.getSpeedParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setGearParameter(String deviceAddress, GearParameter gearParameter) {
        return service.setGearParameter(deviceAddress, gearParameter);
    }

    @Override
    public Observable<GearParameter> getGearParameter(String deviceAddress) {
        return service.getGearParameter(deviceAddress);
    }

    @Override
    public Observable<ConfigResult> setTurboParameter(String deviceAddress, TurboParameter turboParameter) {
        return service.setTurboParameter(deviceAddress, turboParameter);
    }

    @Override
    public Observable<TurboParameter> getTurboParameter(String deviceAddress) {
        return service.getTurboParameter(deviceAddress);
    }

    /**
     * The gateway status likewise has a setter but no getter in this class.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(String deviceAddress, boolean open) {
        return service.setGatewayStatus(deviceAddress, open);
    }

    /**
     * The upgrade methods are forwarded one by one and this class holds no upgrade state, so any
     * required sequence among requestUpgrade, startPackage, transmitFrameData, endPackage and
     * checkUpgradeFileMD5 is left to the caller and the wrapped service to enforce.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String deviceAddress, UpgradeFirmware upgradeFirmware) {
        return service.requestUpgrade(deviceAddress, upgradeFirmware);
    }

    @Override
    public Observable<UpgradeResult> startPackage(String deviceAddress, UpgradeStartPackage upgradeStartPackage) {
        return service.startPackage(deviceAddress, upgradeStartPackage);
    }

    /**
     * The byte array is passed on as the same reference, with no copy and no length check made
     * here.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(String deviceAddress, byte[] data) {
        return service.transmitFrameData(deviceAddress, data);
    }

    @Override
    public Observable<UpgradeResult> endPackage(String deviceAddress, UpgradeEndPackage upgradeEndPackage) {
        return service.endPackage(deviceAddress, upgradeEndPackage);
    }

    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String deviceAddress, UpgradeFirmwareCheck upgradeFirmwareCheck) {
        return service.checkUpgradeFileMD5(deviceAddress, upgradeFirmwareCheck);
    }

    /**
     * Installs the creator on the wrapped service, not on this object, so it applies to every
     * command forwarded from here and to any other holder of the same service.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        service.setAuthCodeCreator(authCodeCreator);
    }
}
