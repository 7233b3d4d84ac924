package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Fault frame of the 4102 controller: a status byte, then one byte a unit, non-zero when it
 * reports a fault.
 */
public class RK4102Fault {

    @RkField(position = 0, length = 1)
    private int status;

    @RkField(position = 1, length = 1)
    private int controllerFault;

    @RkField(position = 2, length = 1)
    private int motorFault;

    @RkField(position = 3, length = 1)
    private int turnedHandleFault;

    @RkField(position = 4, length = 1)
    private int brakeFault;

    @RkField(position = 5, length = 1)
    private int batteryFault;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getControllerFault() {
        return controllerFault;
    }

    public void setControllerFault(int controllerFault) {
        this.controllerFault = controllerFault;
    }

    public int getMotorFault() {
        return motorFault;
    }

    public void setMotorFault(int motorFault) {
        this.motorFault = motorFault;
    }

    public int getTurnedHandleFault() {
        return turnedHandleFault;
    }

    public void setTurnedHandleFault(int turnedHandleFault) {
        this.turnedHandleFault = turnedHandleFault;
    }

    public int getBrakeFault() {
        return brakeFault;
    }

    public void setBrakeFault(int brakeFault) {
        this.brakeFault = brakeFault;
    }

    public int getBatteryFault() {
        return batteryFault;
    }

    public void setBatteryFault(int batteryFault) {
        this.batteryFault = batteryFault;
    }
}
