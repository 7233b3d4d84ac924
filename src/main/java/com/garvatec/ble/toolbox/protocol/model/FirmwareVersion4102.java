/*
 * A one-byte unit at offset 0, then two-byte soft and hard versions at offsets 1 and 3, five bytes
 * in all; the versions are kept as raw ints, with no split into major and minor parts here.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Firmware version of one unit of the 4102 controller.
 */
public class FirmwareVersion4102 {

    @RkField(position = 0, length = 1)
    private int unit;

    @RkField(position = 1, length = 2)
    private int softVersion;

    @RkField(position = 3, length = 2)
    private int hardVersion;

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public int getSoftVersion() {
        return softVersion;
    }

    public void setSoftVersion(int softVersion) {
        this.softVersion = softVersion;
    }

    public int getHardVersion() {
        return hardVersion;
    }

    public void setHardVersion(int hardVersion) {
        this.hardVersion = hardVersion;
    }
}
