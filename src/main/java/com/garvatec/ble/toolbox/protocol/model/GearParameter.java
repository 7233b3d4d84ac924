/*
 * Two single bytes, gearCount at offset 0 and currentGear at offset 1, two bytes in all; nothing
 * here checks that currentGear lies within gearCount.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Gear parameters (code 14).
 */
public class GearParameter {

    @RkField(position = 0, length = 1)
    private int gearCount;

    @RkField(position = 1, length = 1)
    private int currentGear;

    public int getGearCount() {
        return gearCount;
    }

    public void setGearCount(int gearCount) {
        this.gearCount = gearCount;
    }

    public int getCurrentGear() {
        return currentGear;
    }

    public void setCurrentGear(int currentGear) {
        this.currentGear = currentGear;
    }
}
