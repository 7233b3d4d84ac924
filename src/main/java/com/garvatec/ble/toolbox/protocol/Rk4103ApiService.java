package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.NotifyInfo;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUPDParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK44xxBCURequest;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.SyncTime;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UeUDID;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;

import rx.Observable;

/**
 * Commands for the 4103 device family. Every command except setAuthCodeCreator takes the factory
 * code first and answers through an Observable. In RkBluetoothClient this service shares one
 * RequestQueue with the other services. The firmware upgrade is a sequence: requestUpgrade, then
 * checkUpgradeFileMD5, then startPackage, then transmitFrameData once per data frame, and
 * endPackage only after all frames are sent. syncTime is paired with getNotify, which pulls the
 * device's notice of configuration or sync results. Unlike Rk44xxApiService, this interface has
 * getNotify, reports faults as RK4103Fault, and has no bcuControl. The ECU parameter type is the
 * RK4102 model. setRemainderRange switches the range feature that getRemainderRangeStatus reads
 * back. getRemoteControllers, getFirmwareVersion and getUeUDID each take an extra int that selects
 * a key function, subsystem or identity.
 */
public interface Rk4103ApiService {

    /**
     * 清除总里程
     *
     * @param factoryCode 出场编码
     * @return 配置结果
     */
    Observable<ConfigResult> clearToalMiles(String factoryCode);

    /**
     * 同步远控器
     * 此接口用于向蓝牙设备同步远控器。
     *
     * @param factoryCode      出场编码
     * @param remoteControlers 远控器
     * @return ECU配置结果
     */
    Observable<ConfigResult> syncRemoteController(String factoryCode, RemoteController remoteControlers);

    /**
     * 控车(锁车)
     * 此接口用于向蓝牙设备发送锁车指令
     *
     * @param factoryCode 出场编码
     * @return 锁车指令执行结果
     */
    Observable<RemoteControlResult> lock(String factoryCode);

    /**
     * 控车(找车)
     * 此接口用于向蓝牙设备发送寻车指令
     *
     * @param factoryCode 出场编码
     * @return 寻车指令执行结果
     */
    Observable<RemoteControlResult> find(String factoryCode);

    /**
     * 控车(开电瓶盒)
     * 此接口用于向蓝牙设备发送开电瓶盒指令
     *
     * @param factoryCode 出场编码
     * @return 开电瓶盒指令执行结果
     */
    Observable<RemoteControlResult> openBox(String factoryCode);

    /**
     * 控车(解锁)
     * 此接口用于向蓝牙设备发送解锁指令
     *
     * @param factoryCode 出场编码
     * @return 解锁指令执行结果
     */
    Observable<RemoteControlResult> unlock(String factoryCode);

    /**
     * 控车(切断电源)
     * 此接口用于向蓝牙设备发送切断电源指令
     *
     * @param factoryCode 出场编码
     * @return 切断电源指令执行结果
     */
    Observable<RemoteControlResult> powerOff(String factoryCode);

    /**
     * 控车(强制断电)
     * 此接口用于向蓝牙设备发送强制断电指令
     *
     * @param factoryCode 出场编码
     * @return 强制断电指令执行结果
     */
    Observable<RemoteControlResult> forcePowerOff(String factoryCode);

    /**
     * 控车(通电)
     * 此接口用于向蓝牙设备发送通电指令
     *
     * @param factoryCode 出场编码
     * @return 上电指令执行结果
     */
    Observable<RemoteControlResult> powerOn(String factoryCode);

    /**
     * 设置电池参数
     * 此接口用于向蓝牙设备发送电池参数
     *
     * @param factoryCode 出场编码
     * @param parameter   电池配置参数
     * @return 配置指令执行结果
     */
    Observable<ConfigResult> setBatteryParameter(String factoryCode, BatteryParameter parameter);

    /**
     * 获取电池参数
     * 此接口用于获取蓝牙设备电池配置参数
     *
     * @param factoryCode 出场编码
     * @return 电池配置参数
     */
    Observable<BatteryParameter> getBatteryParameter(String factoryCode);

    /**
     * 设置电机控制器参数
     * 此接口用于向蓝牙设备发送电机控制器参数
     *
     * @param factoryCode 出场编码
     * @param parameter   电机控制器配置参数
     * @return 配置指令执行结果
     */
    Observable<ConfigResult> setMotorControllerParameter(String factoryCode, MotorControllerParameter parameter);

    /**
     * 获取电机控制器参数
     * 此接口用于获取蓝牙设备电机控制器配置参数
     *
     * @param factoryCode 出场编码
     * @return 电机控制器参数
     */
    Observable<MotorControllerParameter> getMotorControllerParameter(String factoryCode);

    /**
     * 获取电机参数
     * 此接口用于获取蓝牙设备电机配置参数
     *
     * @param factoryCode 出场编码
     * @return 电机配置参数
     */
    Observable<ElectricMachineParameter> getElectricMachineParameter(String factoryCode);

    /**
     * 设置电机参数
     * 此接口用于向蓝牙设备发送电机参数
     *
     * @param factoryCode 出场编码
     * @param parameter   电机配置参数
     * @return 配置指令执行结果
     */
    Observable<ConfigResult> setElectricMachineParameter(String factoryCode, ElectricMachineParameter parameter);

    /**
     * 更新蓝牙端ECU参数
     * 此接口用于向蓝牙设备发送车辆相关的配置信息，更新ECU芯片的各项配置参数
     *
     * @param factoryCode  出场编码
     * @param ecuParameter 拟更新的ECU配置参数
     * @return ECU配置结果
     */
    Observable<ConfigResult> setECUParameter(String factoryCode, RK4102ECUParameter ecuParameter);

    /**
     * 获取蓝牙端ECU参数
     * 此接口用于获蓝牙设备的配置参数
     *
     * @param factoryCode 出场编码
     * @return ECU配置参数
     */
    Observable<RK4102ECUParameter> getECUParameter(String factoryCode);

    /**
     * 同步蓝牙端时间
     * 此接口用于向蓝牙设备同步实际操作时间。
     *
     * @param factoryCode 出场编码
     * @param syncTime    同步时间
     * @return 时间同步结果
     * @see #getNotify(String)
     */
    Observable<ConfigResult> syncTime(String factoryCode, SyncTime syncTime);

    /**
     * 获取提示信息
     * 此接口用于从蓝牙设备主动拉取提示信息（如参数配置结果，时间同步结果等）
     *
     * @param factoryCode 出场编码
     * @return 提示信息
     * @see #syncTime(String, SyncTime)
     */
    Observable<NotifyInfo> getNotify(String factoryCode);

    /**
     * 获取车况信息
     * 此接口用于从蓝牙设备主动拉取当前车辆的整体状态
     *
     * @param factoryCode 出场编码
     * @return 车况信息查询结果。
     * @see #getRemainderRangeStatus(String)
     */
    Observable<VehicleStatus> getVehicleStatus(String factoryCode);

    /**
     * 获取ECU故障信息
     * 此接口用于从蓝牙设备主动拉取ECU的故障码
     *
     * @param factoryCode 出场编码
     * @return ECU故障信息。
     */
    Observable<RK4103Fault> getFault(String factoryCode);

    /**
     * 取驾驶模式等抽象参数
     * 此接口用于从蓝牙设备主动拉取驾驶模式等参数
     *
     * @param factoryCode 出场编码
     * @return 驾驶等参数模式信息
     */
    Observable<GearParameter> getGearParameter(String factoryCode);

    /**
     * 设置驾驶模式等抽象参数
     * 此接口用于向蓝牙设备发送驾驶模式等参数
     *
     * @param factoryCode   出场编码
     * @param gearParameter 驾驶等参数模式信息
     * @return 驾驶等参数模式配置结果
     */
    Observable<ConfigResult> setGearParameter(String factoryCode, GearParameter gearParameter);

    /**
     * 获取转速参考值
     * 此接口用于向蓝牙设备拉取转速v值
     *
     * @param factoryCode 出场编码
     * @return 转速参考值
     */
    Observable<SpeedParameter> getSpeedParameter(String factoryCode);

    /**
     * 设置转速参考值
     * 此接口用于向蓝牙设备发送转速v值
     *
     * @param factoryCode      出场编码
     * @param speedParameterRK 转速参考值
     * @return 转速参考值配置结果
     */
    Observable<ConfigResult> setSpeedParameter(String factoryCode, SpeedParameter speedParameterRK);

    /**
     * 获取电门参考参数
     * 此接口用于向蓝牙设备拉取电门参数
     *
     * @param factoryCode 出场编码
     * @return 电门参考参数
     */
    Observable<TurboParameter> getTurboParameter(String factoryCode);

    /**
     * 设置电门参考参数
     * 此接口用于向蓝牙设备发送电门参数
     *
     * @param factoryCode 出场编码
     * @param parameter   电门参考参数
     * @return 电门参数配置结果
     */
    Observable<ConfigResult> setTurboParameter(String factoryCode, TurboParameter parameter);

    /**
     * 设置网关状态
     *
     * @param factoryCode      出场编码
     * @param gatewayParameter 网关参数
     * @param enable           状态开关
     * @return 状态配置结果
     */
    Observable<ConfigResult> setGatewayStatus(String factoryCode, String gatewayParameter, boolean enable);

    /**
     * 外报电话和短信设置
     *
     * @param factoryCode          出场编码
     * @param callAndMsgParameter  电话和短信参数
     * @return 配置结果
     */
    Observable<ConfigResult> setCallAndMsgParameter(String factoryCode, CallAndMsgParameter callAndMsgParameter);

    /**
     * 查询网关状态
     * 此接口查询通讯模块状态
     *
     * @param factoryCode 出场编码
     * @return 通讯模块状态
     */
    Observable<GpsParameter> getGatewayStatus(String factoryCode);

    /**
     * 获取远控器
     * 此接口用于从蓝牙设备拉取远控器信息
     *
     * @param factoryCode 出场编码
     * @param keyFunID    按键功能编号
     * @return 远控器
     */
    Observable<RemoteController> getRemoteControllers(String factoryCode, int keyFunID);

    /**
     * 获取自定义参数
     *
     * @param factoryCode 出场编码
     * @return 自定义参数
     */
    Observable<CustParameter> getCustParameter(String factoryCode);

    /**
     * 设置自定义参数
     *
     * @param factoryCode 出场编码
     * @param custPara    自定义参数
     * @return 状态配置结果
     */
    Observable<ConfigResult> setCustParameter(String factoryCode, CustParameter custPara);

    /**
     * 获取续航剩余状态
     *
     * @param factoryCode 出场编码
     * @return 续航剩余状态
     */
    Observable<RemainderRangeStatus> getRemainderRangeStatus(String factoryCode);

    /**
     * 获取蓝牙设备固件版本
     *
     * @param factoryCode 出场编码
     * @param subSysID    子系统编号
     * @return 固件版本
     */
    Observable<FirmwareVersion> getFirmwareVersion(String factoryCode, int subSysID);

    /**
     * 获取ID
     *
     * @param factoryCode   出场编码
     * @param deviceIdentId 设备标识编号
     * @return 设备UDID
     */
    Observable<UeUDID> getUeUDID(String factoryCode, int deviceIdentId);

    /**
     * 发起升级请求
     *
     * @param factoryCode  出场编码
     * @param upgradeFiles 升级文件
     * @return 请求升级相关信息
     */
    Observable<UpgradeRequestResult> requestUpgrade(String factoryCode, UpgradeFirmware upgradeFiles);

    /**
     * 校验升级文件MD5
     *
     * @param factoryCode        出场编码
     * @param upgradeFirmwareCkd 文件MD5值
     * @return 校验结果
     * @see #requestUpgrade(String, UpgradeFirmware)
     */
    Observable<UpgradeResult> checkUpgradeFileMD5(String factoryCode, UpgradeFirmwareCheck upgradeFirmwareCkd);

    /**
     * 发起升级数据传送开始包
     *
     * @param factoryCode        设备出厂号
     * @param upgradeStartPackge 数据包开始包
     * @return 传送结果
     */
    Observable<UpgradeResult> startPackage(String factoryCode, UpgradeStartPackage upgradeStartPackge);

    /**
     * 数据帧发送，只有升级数据的报文
     *
     * @param factoryCode 设备出厂号
     * @param dataFrame   数据包
     * @return 传输的结果
     * @see #endPackage(String, UpgradeEndPackage)
     */
    Observable<UpgradeResult> transmitFrameData(String factoryCode, byte[] dataFrame);

    /**
     * 数据传送结束包，当全部的数据都传送完毕后，传送结束包
     *
     * @param factoryCode      设备出厂号
     * @param upgradeEndPacket 数据包结束包
     * @return 传送结果
     * @see #transmitFrameData(String, byte[])
     */
    Observable<UpgradeResult> endPackage(String factoryCode, UpgradeEndPackage upgradeEndPacket);

    /**
     * 设置续航功能
     *
     * @param factoryCode  出场编码
     * @param supportRange 续航功能
     * @return 配置结果
     * @see #getRemainderRangeStatus(String)
     */
    Observable<ConfigResult> setRemainderRange(String factoryCode, boolean supportRange);

    /**
     * 电池仓
     *
     * @param factoryCode 出场编码
     * @param module      电池参数控制模块
     * @return BCU参数
     */
    Observable<RK44xxBCUParameter> getBCUParameter(String factoryCode, RK44xxBCURequest module);

    /**
     * 获取电池仓参数
     *
     * @param factoryCode 出场编码
     * @return BCU PD参数
     */
    Observable<RK44xxBCUPDParameter> getBCUPDParameter(String factoryCode);

    /**
     * 设置鉴权码生成器
     *
     * @param authCodeCreator 鉴权码生成器
     */
    void setAuthCodeCreator(AuthCodeCreator authCodeCreator);
}
