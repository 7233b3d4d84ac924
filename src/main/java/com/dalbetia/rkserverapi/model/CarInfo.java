/*
 * Holds one vehicle status report, with several values arriving as hexadecimal strings. The
 * getters for totalMilesValue, remainCapacityValue, sohValue and lockStatus parse those strings on
 * every call, store the result in the matching int field and return it. When the source string is
 * null or empty, the getter falls back to whatever the int field already holds, from a setter or
 * an earlier parse. Other fields are stored and returned unchanged, and toString prints the int
 * fields as they stand, so it shows 0 or stale values until those getters have run.
 */
package com.dalbetia.rkserverapi.model;

import android.text.TextUtils;

/**
 * 车辆信息 MessageID 1
 * <p/>
 */

public class CarInfo {
    /**
     * 累计 毫安时-321，存的是16进制的。
     */
    private String totalMiles;
    /**
     * Cache for the parsed mileage; a value set through its setter survives only while totalMiles
     * is null or empty.
     */
    private int totalMilesValue;
    /**
     * 剩余容量：321
     */
    private String remainCapacity;
    /**
     * Same cache rule as totalMilesValue, fed from remainCapacity.
     */
    private int remainCapacityValue;
    /**
     * SOH:100
     */
    private String soh;
    /**
     * Same cache rule, fed from soh.
     */
    private int sohValue;
    /**
     * 今日公里多少
     */
    private double todayMiles;

    /**
     * Stored as a plain int; nothing in this class splits it into flags.
     */
    private int fault;
    /**
     * 24位，分别用十个字节上传 0表示正常 此处为2为BMS通信故障 第0位:1 - 第23位:0 0:1 BMS_EMS_TOUT_CELL_FORECAST:0 BMS_EMS_TOUT_BAT_HIS_INFO:0
     * EMS_EMS_TOUT_BAT_SERIES_INF:0 EMS_EMS_TOUT_BAT_HVC_DETAIL:0 EMS_EMS_TOUT_BAT_LVC_DETAIL:0 EMS_EMS_TOUT_BAT_TEMP_DETAIL:0
     * EMS_EMS_TOUT_MC_HIS_INF:0 EMS_EMS_TOUT_VMC_BMS_INF:0 EMS_EMS_TOUT_BAT_CONFIG:0 EMS_EMS_TOUT_BAT_VOLTAGE_INF:0 EMS_EMS_TOUT_CURRENT_SV_INF:0
     * EMS_EMS_TOUT_BAT_SERIES_LVC_INF:0 EMS_EMS_TOUT_BAT_SERIES_HVC_INF:0 EMS_EMS_TOUT_BAT_INF:0 EMS_EMS_TOUT_CUR_CELL_INF:0
     * EMS_VMC_SCU_FAULT:0 EMS_BMU_COMU_FAULT:4 BMS_MCU_BAT_INIT_FLT:0 BMS_MCU_BAT_RELAY_FLT:0 BMS_MCU_VOLT_HIGH:0 BMS_MCU_VOLT_LOW:0
     * BMS_MCU_CAPACITY_LOW:0 BMS_MCU_TEMP_HIGH:0 BMS_MCU_TEMP_LOW:0 BMS_MCU_CURRENT_DISCHARGE_OVER_POWER:0 BMS_MCU_CURRENT_CHARGE_OVER_POWER:0
     * BMS_MCU_CURRENT_DISCHARGE_OVER_ENERGY:0 BMS_MCU_CURRENT_CHARGE_OVER_ENERGY:0 BMS_MCU_TEMPERATURE_SHOCK:0 BMS_MCU_VOLTAGE_SHOCK:0
     * BMS_MCU_AUX_POWER_ERR:0 BMS_MCU_LEAKAGE_ERR:0 BMS_MCU_PRE_SHORT_ERR:0 BMS_MCU_CHG_FEMALE_ERR:0
     */

    // 经度lon 156.1234567,纬度lat 24.123456
    private double lon;
    /**
     * Both coordinates are plain doubles with no range check, and 0.0 is also what an unset report
     * holds.
     */
    private double lat;
    // 得到这个点的上个时间
    // yyyyMMddHHmmss
    private String lastReportTime;
    /**
     * Kept as a raw string like lastReportTime; no date parsing happens here.
     */
    private String lastLocationTime;
    private int gpsSatellite;
    // 当前状态
    // 第一位 解锁0 锁车1
    // 第二位 熄火0 启动1
    // 第三位 接充电插0 未接插1
    private String currentCarStatus;
    /**
     * Cache filled by getLockStatus from currentCarStatus.
     */
    private int lockStatus;
    // 在线状态
    // 离线 0
    // 在线 1
    private int onlineStatus;
    // 定位类型 0 卫星定位 1LBS定位(手机定位）2 上次GPS定位
    private int locationType;
    /**
     * voltage and current are floats while the power, range and consumption figures are strings,
     * so only the former are numeric here.
     */
    private float voltage;
    /**
     * Kept as a string, unlike the double coordinates, so no numeric range is enforced.
     */
    private String horizontalAccuracy;
    // 定位数据来源
    private String source;
    // 今天电池多少电量
    private String dayTotalPower;
    // 电池总电量
    private String totalPower;
    // 当前电流
    private float current;
    // BCU控制标志，0x1 正在控制BCU ，0x0 未 在控制BCU
    private int bcuControl;
    // 剩余续航里程用100代表100模拟剩余能量
    private String remainderRange;
    // 用100代表100千瓦时
    private String electricityConsumption;
    //BCU控制 0x01开机状态 0x02关机状态，当前控车动作为0x01时，本字段只说明开机关机状态，续航里程  不上报
    private int bcuStatus;

    /**
     * Parses totalMiles as base 16, so "141" gives 1*256+4*16+1 = 321. A non-hex string, or one
     * above 7FFFFFFF, makes Integer.parseInt throw NumberFormatException; a null or empty string
     * returns the cached value unchanged.
     */
    public int getTotalMilesValue() {
        if (!TextUtils.isEmpty(totalMiles)) {
            totalMilesValue = Integer.parseInt(totalMiles, 16);
        }
        return totalMilesValue;
    }

    /**
     * Any value set here is overwritten by the next getTotalMilesValue call while totalMiles is
     * non-empty.
     */
    public void setTotalMilesValue(int totalMilesValue) {
        this.totalMilesValue = totalMilesValue;
    }

    public String getTotalMiles() {
        return totalMiles;
    }

    public void setTotalMiles(String totalMiles) {
        this.totalMiles = totalMiles;
    }

    public void setTodayMiles(double todayMiles) {
        this.todayMiles = todayMiles;
    }

    public String getRemainCapacity() {
        return remainCapacity;
    }

    public void setRemainCapacity(String remainCapacity) {
        this.remainCapacity = remainCapacity;
    }

    /**
     * Same parse-and-cache steps as getTotalMilesValue, reading remainCapacity; "141" likewise
     * yields 321.
     */
    public int getRemainCapacityValue() {
        if (!TextUtils.isEmpty(remainCapacity)) {
            remainCapacityValue = Integer.parseInt(remainCapacity, 16);
        }
        return remainCapacityValue;
    }

    public void setRemainCapacityValue(int remainCapacityValue) {
        this.remainCapacityValue = remainCapacityValue;
    }

    /**
     * Same steps on soh; "64" gives 6*16+4 = 100.
     */
    public int getSohValue() {
        if (!TextUtils.isEmpty(soh)) {
            sohValue = Integer.parseInt(soh, 16);
        }
        return sohValue;
    }

    public void setSohValue(int sohValue) {
        this.sohValue = sohValue;
    }

    public double getTodayMiles() {
        return todayMiles;
    }


    public int getFault() {
        return fault;
    }

    public void setFault(int fault) {
        this.fault = fault;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(String lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public String getLastLocationTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(String lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }

    public int getGpsSatellite() {
        return gpsSatellite;
    }

    public void setGpsSatellite(int gpsSatellite) {
        this.gpsSatellite = gpsSatellite;
    }

    public String getCurrentCarStatus() {
        return currentCarStatus;
    }

    public void setCurrentCarStatus(String currentCarStatus) {
        this.currentCarStatus = currentCarStatus;
    }

    /**
     * Masking with 0x07 keeps the low three bits, so the result is 0 to 7 with all three status
     * bits packed together, not the lock bit alone. Example: "5" is binary 101 and gives 5; "1F"
     * is 31, and 31 & 7 = 7. Non-hex text throws NumberFormatException; null or empty returns the
     * cached value.
     */
    public int getLockStatus() {
        if (!TextUtils.isEmpty(currentCarStatus)) {
            lockStatus = Integer.parseInt(currentCarStatus, 16) & 0x07; // 转成二进制，取出后三位
        }
        return lockStatus;
    }

    /**
     * Overwritten by getLockStatus whenever currentCarStatus is non-empty.
     */
    public void setLockStatus(int lockStatus) {
        this.lockStatus = lockStatus;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    /**
     * Returns the stored code only; nothing here checks it against the three listed values.
     */
    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public String getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(String horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDayTotalPower() {
        return dayTotalPower;
    }

    public void setDayTotalPower(String dayTotalPower) {
        this.dayTotalPower = dayTotalPower;
    }

    public String getTotalPower() {
        return totalPower;
    }

    public void setTotalPower(String totalPower) {
        this.totalPower = totalPower;
    }

    /**
     * Returns the stored flag as given, with no masking, unlike getLockStatus.
     */
    public int getBcuControl() {
        return bcuControl;
    }

    public void setBcuControl(int bcuControl) {
        this.bcuControl = bcuControl;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public String getRemainderRange() {
        return remainderRange;
    }

    public void setRemainderRange(String remainderRange) {
        this.remainderRange = remainderRange;
    }

    public String getElectricityConsumption() {
        return electricityConsumption;
    }

    public void setElectricityConsumption(String electricityConsumption) {
        this.electricityConsumption = electricityConsumption;
    }

    /**
     * Stored unchanged; this class does not link it to bcuControl.
     */
    public int getBcuStatus() {
        return bcuStatus;
    }

    public void setBcuStatus(int bcuStatus) {
        this.bcuStatus = bcuStatus;
    }

    /**
     * Uses the fields, not the getters, so no parsing or NumberFormatException can happen while
     * printing.
     */
    @Override
    public String toString() {
        return "CarInfo{" +
                "totalMiles='" + totalMiles + '\'' +
                ", totalMilesValue=" + totalMilesValue +
                ", remainCapacity='" + remainCapacity + '\'' +
                ", remainCapacityValue=" + remainCapacityValue +
                ", soh='" + soh + '\'' +
                ", sohValue=" + sohValue +
                ", todayMiles=" + todayMiles +
                ", fault=" + fault +
                ", lon=" + lon +
                ", lat=" + lat +
                ", lastReportTime='" + lastReportTime + '\'' +
                ", lastLocationTime='" + lastLocationTime + '\'' +
                ", gpsSatellite=" + gpsSatellite +
                ", currentCarStatus='" + currentCarStatus + '\'' +
                ", lockStatus=" + lockStatus +
                ", onlineStatus=" + onlineStatus +
                ", locationType=" + locationType +
                ", voltage=" + voltage +
                ", horizontalAccuracy='" + horizontalAccuracy + '\'' +
                ", source='" + source + '\'' +
                ", dayTotalPower='" + dayTotalPower + '\'' +
                ", totalPower='" + totalPower + '\'' +
                ", current=" + current +
                ", remainderRange='" + remainderRange + '\'' +
                ", electricityConsumption='" + electricityConsumption + '\'' +
                ", bcuControl=" + bcuControl +
                ", bcuStatus=" + bcuStatus +
                '}';
    }
}
