/*
 * Holds one status snapshot for a data unit as a plain mutable bean. It keeps identifiers, flow
 * quota and usage, expiry, online and power state, GPS readings and the last report time, all as
 * text, plus one integer status. Every getter returns its stored field unchanged, and every setter
 * overwrites it without checks.
 */
package com.dalbetia.rkserverapi.model;

public class DataUnitInfo {

    /**
     * Under the JavaBeans rule, a name whose first two letters are capitals keeps its case. So
     * getIMEI and setIMEI describe the property IMEI, which matches this field, and renaming one
     * side without the other splits them.
     */
    private String IMEI;
    private String imsi;
    private String simPhone;
    /**
     * Both flow values are strings, so no arithmetic or unit conversion happens here. Callers must
     * parse totalFlow and usedFlow themselves before comparing them.
     */
    private String totalFlow;
    private String usedFlow;
    private String expireDate;
    private String onlineStatus;
    private String outElecStatus;
    private String gpsBattery;
    private String gpsSignal;
    private String gpsSatellite;
    private String lastReportTime;
    /**
     * This is the only numeric field here. Unset, it reads as 0, so a 0 cannot be told apart from
     * a value that was never assigned.
     */
    private int serviceOpenStatus;

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getSimPhone() {
        return simPhone;
    }

    public void setSimPhone(String simPhone) {
        this.simPhone = simPhone;
    }

    public String getTotalFlow() {
        return totalFlow;
    }

    public void setTotalFlow(String totalFlow) {
        this.totalFlow = totalFlow;
    }

    public String getUsedFlow() {
        return usedFlow;
    }

    public void setUsedFlow(String usedFlow) {
        this.usedFlow = usedFlow;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getOutElecStatus() {
        return outElecStatus;
    }

    public void setOutElecStatus(String outElecStatus) {
        this.outElecStatus = outElecStatus;
    }

    public String getGpsBattery() {
        return gpsBattery;
    }

    public void setGpsBattery(String gpsBattery) {
        this.gpsBattery = gpsBattery;
    }

    public String getGpsSignal() {
        return gpsSignal;
    }

    public void setGpsSignal(String gpsSignal) {
        this.gpsSignal = gpsSignal;
    }

    public String getGpsSatellite() {
        return gpsSatellite;
    }

    public void setGpsSatellite(String gpsSatellite) {
        this.gpsSatellite = gpsSatellite;
    }

    public String getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(String lastReportTime) {
        this.lastReportTime = lastReportTime;
    }

    public int getServiceOpenStatus() {
        return serviceOpenStatus;
    }

    public void setServiceOpenStatus(int serviceOpenStatus) {
        this.serviceOpenStatus = serviceOpenStatus;
    }
}
