/*
 * Holds the latest status snapshot of one vehicle as a Realm object keyed by ueSn, covering
 * battery, mileage, fault, lock, location, online, rental and power readings. Each public getter
 * and setter only forwards to its realmGet$ or realmSet$ counterpart. On a plain instance those
 * read and write the private fields. A Realm-managed proxy subclass overrides them, so the same
 * public calls reach the database instead. No value is checked or converted here, so readings kept
 * as String must be parsed by callers, and unset fields keep Java defaults.
 */
package com.fennonor.car.po;

import io.realm.LatestCarStatusRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Implements the proxy interface itself so that objects built with new have working
 * realmGet$/realmSet$ methods without any Realm context.
 */
public class LatestCarStatus extends RealmObject implements LatestCarStatusRealmProxyInterface{

    /**
     * Realm keeps one row per ueSn, so storing a second object with an existing ueSn needs an
     * update-style insert, which overwrites that row instead of adding a new one.
     */
    @PrimaryKey
    private String ueSn;
    // 电压
    private float voltage;
    // 总里程
    private int totalMiles;
    // 今日行驶里程数
    private double todayMiles;
    /**
     * Stored as an int exactly as given, with no range check; an object that was never filled
     * reads 0.
     */
    private int soh;
    // 剩余容量
    private int remainCapacity;
    // 故障
    private int fault;
    // 故障描述
    private String faultDescription;
    // 更新时间
    private String updateTime;
    // 托管状态（车锁）
    private int lockStatus;
    // 车辆定位地址
    private String address;
    // 经度
    private double lon;
    // 纬度
    private double lat;
    // gps卫星数
    private int gpsSatellite;
    // 最后一次定位时间
    private String lastLocTime;
    // 在线状态 [0 离线 1 在线]
    private int onlineStatus;
    // 定位模式 1-5 对应 GPS定位 基站定位 wifi定位
    private int locationType;
    // 定位精度
    private String horizontalAccuracy;
    // 服务状态
    private int serviceStatus;
    // 车辆imei号
    private byte[] imei;
    // 出租车是否租出 1:已出租 0：未出租
    private String rentalFlag;
    // 更新时间来源 1:定位时间 0: 其他时间
    private String source;
    // 当日消耗总电量
    private String dayTotalPower;
    // 总电量
    private String totalPower;

    //电池充电时使用在充电时间建议上
    private int bcuControl;

    //车辆当前电流
    private float current;
    //以km为单位的剩余续航
    private String remainderRange;
    //行驶百公里平均耗电
    private String electricityConsumption;
    //电池状态
    private int bcuStatus;

    /**
     * Realm builds managed objects as proxy subclasses, and those also run this constructor. The
     * instanceof check lets a proxy receive its Realm object context before any accessor runs. For
     * an object made with new, the check is false and every field keeps its default: 0, 0.0 or
     * null.
     */
    public LatestCarStatus(){
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Public accessors go through realmGet$ rather than the field, so on a managed proxy they hit
     * the overridden database read; reading the field directly would bypass that override.
     */
    public float getVoltage() {
        return realmGet$voltage();
    }

    public void setVoltage(float voltage) {
        realmSet$voltage(voltage);
    }

    public String getUeSn() {
        return realmGet$ueSn();
    }

    /**
     * Realm refuses to change the primary key of a managed object after it is created, so this
     * setter is only useful on an unmanaged copy before it is stored.
     */
    public void setUeSn(String ueSn) {
        realmSet$ueSn(ueSn);
    }

    /**
     * The int caps total mileage at 2,147,483,647, and the value is stored as passed with no
     * check.
     */
    public int getTotalMiles() {
        return realmGet$totalMiles();
    }

    public void setTotalMiles(int totalMiles) {
        realmSet$totalMiles(totalMiles);
    }

    /**
     * Unlike totalMiles, which is an int, today's mileage is a double, so fractional distances
     * such as 12.5 survive.
     */
    public double getTodayMiles() {
        return realmGet$todayMiles();
    }

    public void setTodayMiles(double todayMiles) {
        realmSet$todayMiles(todayMiles);
    }

    public int getSoh() {
        return realmGet$soh();
    }

    public void setSoh(int soh) {
        realmSet$soh(soh);
    }

    public int getRemainCapacity() {
        return realmGet$remainCapacity();
    }

    public void setRemainCapacity(int remainCapacity) {
        realmSet$remainCapacity(remainCapacity);
    }

    public int getFault() {
        return realmGet$fault();
    }

    /**
     * fault and faultDescription are written by separate calls and nothing keeps them consistent,
     * so a nonzero fault can come with a null description.
     */
    public void setFault(int fault) {
        realmSet$fault(fault);
    }

    public String getFaultDescription() {
        return realmGet$faultDescription();
    }

    public void setFaultDescription(String faultDescription) {
        realmSet$faultDescription(faultDescription);
    }

    public String getUpdateTime() {
        return realmGet$updateTime();
    }

    /**
     * Time values here are plain Strings with no format enforced; source records which clock this
     * one came from, but the two are set independently.
     */
    public void setUpdateTime(String updateTime) {
        realmSet$updateTime(updateTime);
    }

    public int getLockStatus() {
        return realmGet$lockStatus();
    }

    public void setLockStatus(int lockStatus) {
        realmSet$lockStatus(lockStatus);
    }

    public String getAddress() {
        return realmGet$address();
    }

    public void setAddress(String address) {
        realmSet$address(address);
    }

    /**
     * Unset coordinates read as 0.0, not null, so an object that never received a location reports
     * lon 0.0 and lat 0.0; lastLocTime stays null until it is set, which tells the cases apart.
     */
    public double getLon() {
        return realmGet$lon();
    }

    public void setLon(double lon) {
        realmSet$lon(lon);
    }

    public double getLat() {
        return realmGet$lat();
    }

    public void setLat(double lat) {
        realmSet$lat(lat);
    }

    public int getGpsSatellite() {
        return realmGet$gpsSatellite();
    }

    public void setGpsSatellite(int gpsSatellite) {
        realmSet$gpsSatellite(gpsSatellite);
    }

    public String getLastLocTime() {
        return realmGet$lastLocTime();
    }

    public void setLastLocTime(String lastLocTime) {
        realmSet$lastLocTime(lastLocTime);
    }

    /**
     * The field defaults to 0, which the field comment defines as offline, so an object whose
     * status was never set reads as offline.
     */
    public int getOnlineStatus() {
        return realmGet$onlineStatus();
    }

    public void setOnlineStatus(int onlineStatus) {
        realmSet$onlineStatus(onlineStatus);
    }

    public int getLocationType() {
        return realmGet$locationType();
    }

    public void setLocationType(int locationType) {
        realmSet$locationType(locationType);
    }

    /**
     * Accuracy is kept as text, so callers must parse it and handle null.
     */
    public String getHorizontalAccuracy() {
        return realmGet$horizontalAccuracy();
    }

    public void setHorizontalAccuracy(String horizontalAccuracy) {
        realmSet$horizontalAccuracy(horizontalAccuracy);
    }

    public int getServiceStatus() {
        return realmGet$serviceStatus();
    }

    public void setServiceStatus(int serviceStatus) {
        realmSet$serviceStatus(serviceStatus);
    }

    /**
     * On an unmanaged instance this returns the stored array itself, not a copy, so writing into
     * the result changes this object's imei.
     */
    public byte[] getImei() {
        return realmGet$imei();
    }

    /**
     * On an unmanaged instance the caller's array reference is kept as is, so later changes by the
     * caller show up here.
     */
    public void setImei(byte[] imei) {
        realmSet$imei(imei);
    }

    /**
     * The flag is a String, not an int: an unset value is null rather than "0", so compare with
     * "1".equals(...) to avoid a NullPointerException.
     */
    public String getRentalFlag() {
        return realmGet$rentalFlag();
    }

    public void setRentalFlag(String rentalFlag) {
        realmSet$rentalFlag(rentalFlag);
    }

    public String getSource() {
        return realmGet$source();
    }

    public void setSource(String source) {
        realmSet$source(source);
    }

    /**
     * Both power readings are Strings, so summing or comparing them needs parsing first, and
     * either may be null.
     */
    public String getDayTotalPower() {
        return realmGet$dayTotalPower();
    }

    public void setDayTotalPower(String dayTotalPower) {
        realmSet$dayTotalPower(dayTotalPower);
    }

    public String getTotalPower() {
        return realmGet$totalPower();
    }

    public void setTotalPower(String totalPower) {
        realmSet$totalPower(totalPower);
    }

    public int getBcuControl() {
        return realmGet$bcuControl();
    }

    public void setBcuControl(int bcuControl) {
        realmSet$bcuControl(bcuControl);
    }

    /**
     * Current is a float, like voltage, while the other counters are ints or doubles.
     */
    public float getCurrent() {
        return realmGet$current();
    }

    public void setCurrent(float current) {
        realmSet$current(current);
    }

    /**
     * The remaining range in km is a String, so callers parse it before any arithmetic.
     */
    public String getRemainderRange() {
        return realmGet$remainderRange();
    }

    public void setRemainderRange(String remainderRange) {
        realmSet$remainderRange(remainderRange);
    }

    public String getElectricityConsumption() {
        return realmGet$electricityConsumption();
    }

    public void setElectricityConsumption(String electricityConsumption) {
        realmSet$electricityConsumption(electricityConsumption);
    }

    public int getBcuStatus() {
        return realmGet$bcuStatus();
    }

    public void setBcuStatus(int bcuStatus) {
        realmSet$bcuStatus(bcuStatus);
    }


    /**
     * The field-backed methods from here on serve unmanaged objects only. A managed proxy
     * overrides each pair to read and write the database, so logic added inside these bodies would
     * never run for managed objects.
     */
    @Override
    public String realmGet$ueSn() {
        return ueSn;
    }

    @Override
    public void realmSet$ueSn(String ueSn) {
        this.ueSn=ueSn;
    }

    @Override
    public float realmGet$voltage() {
        return voltage;
    }

    @Override
    public void realmSet$voltage(float voltage) {
        this.voltage=voltage;
    }

    @Override
    public int realmGet$totalMiles() {
        return totalMiles;
    }

    @Override
    public void realmSet$totalMiles(int totalMiles) {
        this.totalMiles=totalMiles;
    }

    @Override
    public double realmGet$todayMiles() {
        return todayMiles;
    }

    @Override
    public void realmSet$todayMiles(double todayMiles) {
        this.todayMiles=todayMiles;
    }

    @Override
    public int realmGet$soh() {
        return soh;
    }

    @Override
    public void realmSet$soh(int soh) {
        this.soh=soh;
    }

    @Override
    public int realmGet$remainCapacity() {
        return remainCapacity;
    }

    @Override
    public void realmSet$remainCapacity(int remainCapacity) {
        this.remainCapacity=remainCapacity;
    }

    @Override
    public int realmGet$fault() {
        return fault;
    }

    @Override
    public void realmSet$fault(int fault) {
        this.fault=fault;
    }

    @Override
    public String realmGet$faultDescription() {
        return faultDescription ;
    }

    @Override
    public void realmSet$faultDescription(String faultDescription) {
        this.faultDescription = faultDescription;
    }

    @Override
    public String realmGet$updateTime() {
        return updateTime;
    }

    @Override
    public void realmSet$updateTime(String updateTime) {
        this.updateTime=updateTime;
    }

    @Override
    public int realmGet$lockStatus() {
        return lockStatus;
    }

    @Override
    public void realmSet$lockStatus(int lockStatus) {
        this.lockStatus=lockStatus;
    }

    @Override
    public String realmGet$address() {
        return this.address;
    }

    @Override
    public void realmSet$address(String address) {
        this.address=address;
    }

    @Override
    public double realmGet$lon() {
        return this.lon;
    }

    @Override
    public void realmSet$lon(double lon) {
        this.lon=lon;
    }

    @Override
    public double realmGet$lat() {
        return lat;
    }

    @Override
    public void realmSet$lat(double lat) {
        this.lat=lat;
    }

    @Override
    public int realmGet$gpsSatellite() {
        return gpsSatellite;
    }

    @Override
    public void realmSet$gpsSatellite(int gpsSatellite) {
        this.gpsSatellite=gpsSatellite;
    }

    @Override
    public String realmGet$lastLocTime() {
        return lastLocTime;
    }

    @Override
    public void realmSet$lastLocTime(String lastLocTime) {
        this.lastLocTime=lastLocTime;
    }

    @Override
    public int realmGet$onlineStatus() {
        return onlineStatus;
    }

    @Override
    public void realmSet$onlineStatus(int onlineStatus) { this.onlineStatus=onlineStatus;
    }

    @Override
    public int realmGet$locationType() {
        return locationType;
    }

    @Override
    public void realmSet$locationType(int locationType) {
        this.locationType=locationType;
    }

    @Override
    public String realmGet$horizontalAccuracy() {
        return horizontalAccuracy;
    }

    @Override
    public void realmSet$horizontalAccuracy(String horizontalAccuracy) {
        this.horizontalAccuracy=horizontalAccuracy;
    }

    @Override
    public int realmGet$serviceStatus() {
        return serviceStatus;
    }

    @Override
    public void realmSet$serviceStatus(int serviceStatus) {
        this.serviceStatus=serviceStatus;
    }

    /**
     * Returns the field reference directly; a copy is made nowhere in this class.
     */
    @Override
    public byte[] realmGet$imei() {
        return imei;
    }

    @Override
    public void realmSet$imei(byte[] imei) {
        this.imei=imei;
    }

    @Override
    public String realmGet$rentalFlag() {
        return rentalFlag;
    }

    @Override
    public void realmSet$rentalFlag(String rentalFlag) {
        this.rentalFlag=rentalFlag;
    }

    @Override
    public String realmGet$source() {
        return source;
    }

    @Override
    public void realmSet$source(String source) {
        this.source=source;
    }

    @Override
    public String realmGet$dayTotalPower() {
        return dayTotalPower;
    }

    @Override
    public void realmSet$dayTotalPower(String dayTotalPower) {
        this.dayTotalPower=dayTotalPower;
    }

    @Override
    public String realmGet$totalPower() {
        return totalPower;
    }

    @Override
    public void realmSet$totalPower(String totalPower) {
        this.totalPower=totalPower;
    }

    @Override
    public int realmGet$bcuControl() {
        return bcuControl;
    }

    @Override
    public void realmSet$bcuControl(int bcuControl) {
        this.bcuControl=bcuControl;
    }

    @Override
    public float realmGet$current() {
        return current;
    }

    @Override
    public void realmSet$current(float current) {
        this.current=current;
    }

    @Override
    public String realmGet$remainderRange() {
        return remainderRange;
    }

    @Override
    public void realmSet$remainderRange(String remainderRange) {
        this.remainderRange=remainderRange;
    }

    @Override
    public String realmGet$electricityConsumption() {
        return electricityConsumption;
    }

    @Override
    public void realmSet$electricityConsumption(String electricityConsumption) {
        this.electricityConsumption=electricityConsumption;
    }

    @Override
    public int realmGet$bcuStatus() {
        return bcuStatus;
    }

    @Override
    public void realmSet$bcuStatus(int bcuStatus) {
        this.bcuStatus=bcuStatus;
    }
}
