/*
 * Plain holder for one vehicle status record, each field with a getter and a setter. It carries
 * ccSn and imei, the readings, status and fault, horizontal accuracy, upload time, a position and
 * two int codes. Most readings are Strings, so they keep whatever textual form the caller sets.
 * Only lat and lon are doubles and lonLagModel and uploadReason are ints. Passed to
 * GsonTools.beanToJson, each field name becomes its JSON key, for example "ccSn".
 */
package com.dalbetia.rkserverapi.model;

public class CarStatusUploadData {

    private String ccSn;
    private String imei;
    /**
     * voltage, current, ve, travelMiles, remainCapacity and soh are Strings, so a caller sets
     * "48.2" rather than 48.2, and any unit or formatting stays as written.
     */
    private String voltage;
    private String current;
    private String ve;
    private String travelMiles;
    private String remainCapacity;
    private String soh;
    private String carStatus;
    private String carFault;
    private String horizontalAccuracy;
    private String uploadTime;
    /**
     * lat and lon are primitives, so a record whose position was never set holds 0.0 and 0.0
     * rather than null.
     */
    private double lat;
    private double lon;
    /**
     * lonLagModel and uploadReason default to 0 when never set; this class puts no range on their
     * values.
     */
    private int lonLagModel;
    private int uploadReason;

    public String getCcSn() {
        return ccSn;
    }

    public void setCcSn(String ccSn) {
        this.ccSn = ccSn;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public String getVe() {
        return ve;
    }

    public void setVe(String ve) {
        this.ve = ve;
    }

    public String getTravelMiles() {
        return travelMiles;
    }

    public void setTravelMiles(String travelMiles) {
        this.travelMiles = travelMiles;
    }

    public String getRemainCapacity() {
        return remainCapacity;
    }

    public void setRemainCapacity(String remainCapacity) {
        this.remainCapacity = remainCapacity;
    }

    public String getSoh() {
        return soh;
    }

    public void setSoh(String soh) {
        this.soh = soh;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }

    public String getCarFault() {
        return carFault;
    }

    public void setCarFault(String carFault) {
        this.carFault = carFault;
    }

    public String getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(String horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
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

    public int getLonLagModel() {
        return lonLagModel;
    }

    public void setLonLagModel(int lonLagModel) {
        this.lonLagModel = lonLagModel;
    }

    public int getUploadReason() {
        return uploadReason;
    }

    public void setUploadReason(int uploadReason) {
        this.uploadReason = uploadReason;
    }
}
