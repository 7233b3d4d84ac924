/*
 * Three two-byte values placed back to back at offsets 0, 2 and 4, so the payload is six bytes;
 * the setters store any int without a range check, and underVoltage here sits at offset 4, unlike
 * the ECU models where it is at offset 2.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Battery parameters (code 3).
 */
public class BatteryParameter {

    @RkField(position = 0, length = 2)
    private int ratedVoltage;

    @RkField(position = 2, length = 2)
    private int ratedCapacity;

    @RkField(position = 4, length = 2)
    private int underVoltage;

    public int getRatedVoltage() {
        return ratedVoltage;
    }

    public void setRatedVoltage(int ratedVoltage) {
        this.ratedVoltage = ratedVoltage;
    }

    public int getRatedCapacity() {
        return ratedCapacity;
    }

    public void setRatedCapacity(int ratedCapacity) {
        this.ratedCapacity = ratedCapacity;
    }

    public int getUnderVoltage() {
        return underVoltage;
    }

    public void setUnderVoltage(int underVoltage) {
        this.underVoltage = underVoltage;
    }
}
