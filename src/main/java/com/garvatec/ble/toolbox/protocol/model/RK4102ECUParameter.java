/*
 * Five bytes: a two-byte overCurrent at offset 0 and underVoltage at offset 2, the same as
 * ECUParameter, then a one-byte speedLimit at offset 4. It does not extend ECUParameter, so one
 * cannot stand in for the other without copying fields across.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * ECU parameters of the 4102 family (code 22).
 */
public class RK4102ECUParameter {

    @RkField(position = 0, length = 2)
    private int overCurrent;

    @RkField(position = 2, length = 2)
    private int underVoltage;

    @RkField(position = 4, length = 1)
    private int speedLimit;

    public int getOverCurrent() {
        return overCurrent;
    }

    public void setOverCurrent(int overCurrent) {
        this.overCurrent = overCurrent;
    }

    public int getUnderVoltage() {
        return underVoltage;
    }

    public void setUnderVoltage(int underVoltage) {
        this.underVoltage = underVoltage;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }
}
