/*
 * Holds one vehicle's reported state: an identifier, odometer and fault text, report and creation
 * times, integer battery, status and source codes, an online flag and a coordinate pair. It is a
 * mutable bean whose accessors only read and write fields, with no validation or derived values.
 */
package com.dalbetia.rkserverapi.model;

public class Ebike {

    private String ccuSn;
    private String odo;
    private String fault;
    private String reportTime;
    private String createTime;
    /**
     * Primitive fields default to 0, false and 0.0 when never set. An Ebike with lat and lon both
     * 0.0 may therefore simply be unfilled rather than located at that point.
     */
    private int battery;
    private int status;
    private int source;
    private boolean online;
    private double lat;
    private double lon;

    public String getCcuSn() {
        return ccuSn;
    }

    public void setCcuSn(String ccuSn) {
        this.ccuSn = ccuSn;
    }

    public String getOdo() {
        return odo;
    }

    public void setOdo(String odo) {
        this.odo = odo;
    }

    public String getFault() {
        return fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getReportTime() {
        return reportTime;
    }

    public void setReportTime(String reportTime) {
        this.reportTime = reportTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * This boolean getter uses the is prefix, so bean-style mapping sees the property as online.
     */
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
