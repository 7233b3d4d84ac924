/*
 * Maps a two-byte frame with maxSpeed in byte 0 and speedLimit in byte 1, both read unsigned.
 * Writing either one outside 0 to 255 makes RkFieldConverter throw FieldConvertException.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Speed parameters (code 19).
 */
public class SpeedParameter {

    @RkField(position = 0, length = 1)
    private int maxSpeed;

    @RkField(position = 1, length = 1)
    private int speedLimit;

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }

    public void setSpeedLimit(int speedLimit) {
        this.speedLimit = speedLimit;
    }
}
