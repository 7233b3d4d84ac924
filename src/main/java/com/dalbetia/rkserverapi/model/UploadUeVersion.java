/*
 * Carries one version report: a serial in ccSn, hardware and software version strings, an integer
 * reason code, and the upload time as a string.
 */
package com.dalbetia.rkserverapi.model;

public class UploadUeVersion {

    /**
     * This field is spelled ccSn, not ccuSn as in Ebike and RideRecord, and bean property mapping
     * follows this spelling.
     */
    private String ccSn;
    private String ccuHardwareVersion;
    private String ccuSoftwareVersion;
    /**
     * Unset, it reads as 0, so a report built without calling setUploadReason carries reason 0.
     */
    private int uploadReason;
    private String uploadTime;

    public String getCcSn() {
        return ccSn;
    }

    public void setCcSn(String ccSn) {
        this.ccSn = ccSn;
    }

    public String getCcuHardwareVersion() {
        return ccuHardwareVersion;
    }

    public void setCcuHardwareVersion(String ccuHardwareVersion) {
        this.ccuHardwareVersion = ccuHardwareVersion;
    }

    public String getCcuSoftwareVersion() {
        return ccuSoftwareVersion;
    }

    public void setCcuSoftwareVersion(String ccuSoftwareVersion) {
        this.ccuSoftwareVersion = ccuSoftwareVersion;
    }

    public int getUploadReason() {
        return uploadReason;
    }

    public void setUploadReason(int uploadReason) {
        this.uploadReason = uploadReason;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }
}
