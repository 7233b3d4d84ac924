/*
 * Holds four strings for a dcu: an imei, its hardware and firmware versions and an activation
 * time, each with a getter and a setter.
 */
package com.dalbetia.rkserverapi.model;

public class DCUVersion {

    /**
     * Null until set; nothing here checks its length or format.
     */
    private String imei;
    private String dcuHardwareVersion;
    private String dcuFirmwareVersion;
    /**
     * The activation time is kept as a String, so its format is whatever the source supplies;
     * nothing here parses or validates it.
     */
    private String dcuActivateTime;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDcuHardwareVersion() {
        return dcuHardwareVersion;
    }

    public void setDcuHardwareVersion(String dcuHardwareVersion) {
        this.dcuHardwareVersion = dcuHardwareVersion;
    }

    public String getDcuFirmwareVersion() {
        return dcuFirmwareVersion;
    }

    public void setDcuFirmwareVersion(String dcuFirmwareVersion) {
        this.dcuFirmwareVersion = dcuFirmwareVersion;
    }

    public String getDcuActivateTime() {
        return dcuActivateTime;
    }

    public void setDcuActivateTime(String dcuActivateTime) {
        this.dcuActivateTime = dcuActivateTime;
    }
}
