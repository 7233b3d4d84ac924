/*
 * Plain holder of three BCU strings, bcuSn and the hardware and firmware versions; CarVersionInfo
 * keeps one in its bcu field. Nothing is validated, and an unset field reads as null.
 */
package com.dalbetia.rkserverapi.model;

public class BCUVersion {
    private String bcuSn;
    private String bcuHardwareVersion;
    private String bcuFirmwareVersion;

    public String getBcuSn() {
        return bcuSn;
    }

    public void setBcuSn(String bcuSn) {
        this.bcuSn = bcuSn;
    }

    public String getBcuHardwareVersion() {
        return bcuHardwareVersion;
    }

    public void setBcuHardwareVersion(String bcuHardwareVersion) {
        this.bcuHardwareVersion = bcuHardwareVersion;
    }

    public String getBcuFirmwareVersion() {
        return bcuFirmwareVersion;
    }

    public void setBcuFirmwareVersion(String bcuFirmwareVersion) {
        this.bcuFirmwareVersion = bcuFirmwareVersion;
    }
}
