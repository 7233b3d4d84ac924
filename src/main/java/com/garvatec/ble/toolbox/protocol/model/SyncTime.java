/*
 * Builds a three-byte frame of hour, minute and second, one byte each in that order. The fields
 * are byte, so the converter reads them signed and writes only their low byte, and it checks no
 * range.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Time of day sent to the device.
 */
public class SyncTime {

    @RkField(position = 0, length = 1)
    private byte hour;

    @RkField(position = 1, length = 1)
    private byte minute;

    @RkField(position = 2, length = 1)
    private byte second;

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMinute() {
        return minute;
    }

    public void setMinute(byte minute) {
        this.minute = minute;
    }

    public byte getSecond() {
        return second;
    }

    public void setSecond(byte second) {
        this.second = second;
    }
}
