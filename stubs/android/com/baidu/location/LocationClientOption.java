/*
 * Stand-in for the Baidu location SDK, which Maven Central does not serve: what a LocationClient is asked
 * for: GPS on or off, the coordinate system ("bd09ll" converts the device's WGS-84 fix to BD-09)
 * the interval in milliseconds (below 1000: one location per start or requestLocation) and
 * whether the address (the city) is wanted.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    String coorType = "gcj02";
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        needAddress = isNeedAddress;
    }
}
