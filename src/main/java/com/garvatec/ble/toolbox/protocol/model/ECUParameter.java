/*
 * Two two-byte values at offsets 0 and 2, four bytes in all; RK4102ECUParameter repeats this
 * layout and adds a speed limit byte, but the two classes are unrelated types.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * ECU parameters of the 410 (code 4).
 */
public class ECUParameter {

    @RkField(position = 0, length = 2)
    private int overCurrent;

    @RkField(position = 2, length = 2)
    private int underVoltage;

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
}
