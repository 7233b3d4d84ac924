/*
 * A two-byte ratedPower at offset 0, then one-byte polePairs at offset 2 and one-byte
 * wheelDiameter at offset 3, four bytes in all. Only the layout lives here; the setters store
 * values as given, with no range or unit check.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Motor parameters (code 2).
 */
public class ElectricMachineParameter {

    @RkField(position = 0, length = 2)
    private int ratedPower;

    @RkField(position = 2, length = 1)
    private int polePairs;

    @RkField(position = 3, length = 1)
    private int wheelDiameter;

    public int getRatedPower() {
        return ratedPower;
    }

    public void setRatedPower(int ratedPower) {
        this.ratedPower = ratedPower;
    }

    public int getPolePairs() {
        return polePairs;
    }

    public void setPolePairs(int polePairs) {
        this.polePairs = polePairs;
    }

    public int getWheelDiameter() {
        return wheelDiameter;
    }

    public void setWheelDiameter(int wheelDiameter) {
        this.wheelDiameter = wheelDiameter;
    }
}
