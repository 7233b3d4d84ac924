/*
 * A two-byte limitCurrent at offset 0 followed by a one-byte softStart at offset 2, three bytes in
 * all; setters take any int with no range check.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Motor controller parameters (code 18).
 */
public class MotorControllerParameter {

    @RkField(position = 0, length = 2)
    private int limitCurrent;

    @RkField(position = 2, length = 1)
    private int softStart;

    public int getLimitCurrent() {
        return limitCurrent;
    }

    public void setLimitCurrent(int limitCurrent) {
        this.limitCurrent = limitCurrent;
    }

    public int getSoftStart() {
        return softStart;
    }

    public void setSoftStart(int softStart) {
        this.softStart = softStart;
    }
}
