/*
 * Describes one vehicle status record as a set of integer fields, each annotated with the byte
 * offset and length it occupies in a raw byte array. The bit-range annotations let several on/off
 * indicators share one two-byte word. Getters and setters expose the values, and only the current
 * getter reinterprets its stored number. The raw array can be attached separately so the record
 * can also be shown as hex text.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

public class VehicleStatus {

    /**
     * The annotated offsets cover bytes 0 through 15: four two-byte values at 0, 2, 4 and 6, a
     * four-byte value at 8, a shared flag word at 12, and single bytes at 14 and 15.
     */
    @RkField(length = 2, position = 0)
    private int voltage;

    @RkField(length = 2, position = 2)
    private int electricCurrent;

    @RkField(length = 2, position = 4)
    private int controllerTemperature;

    @RkField(length = 2, position = 6)
    private int speed;

    /**
     * Takes bytes 8 to 11, so the next free offset is 12, which the flag word below uses; that is
     * why the two single-byte fields sit at 14 and 15.
     */
    @RkField(length = 4, position = 8)
    private int totalMileage;

    /**
     * One byte, so whatever the decoder produces for this field is limited to 256 distinct values.
     */
    @RkField(length = 1, position = 14)
    private int percentageOfCharge;

    @RkField(length = 1, position = 15)
    private int remainingMileage;

    /**
     * Every field from here to faultIndication reads the same two bytes at offset 12 and differs
     * only by bit range. This one spans bits 0 to 2, so it holds 0 to 7, while each indicator
     * below is one bit, either 0 or 1.
     */
    @RkField(length = 2, position = 12, bitPosition = 0, bitLength = 3)
    private int carStatus;

    @RkField(length = 2, position = 12, bitPosition = 3, bitLength = 1)
    private int leftTurnIndicator;

    @RkField(length = 2, position = 12, bitPosition = 4, bitLength = 1)
    private int rightTurnIndicator;

    @RkField(length = 2, position = 12, bitPosition = 5, bitLength = 1)
    private int taillightIndicator;

    @RkField(length = 2, position = 12, bitPosition = 6, bitLength = 1)
    private int backgroundLight;

    @RkField(length = 2, position = 12, bitPosition = 7, bitLength = 1)
    private int headlightBeam;

    @RkField(length = 2, position = 12, bitPosition = 8, bitLength = 1)
    private int headlightNearLight;

    @RkField(length = 2, position = 12, bitPosition = 9, bitLength = 1)
    private int horn;

    @RkField(length = 2, position = 12, bitPosition = 10, bitLength = 1)
    private int brakeIndication;

    @RkField(length = 2, position = 12, bitPosition = 11, bitLength = 1)
    private int pstatus;

    /**
     * Bits 13 and 14 of the shared word have no field, so those bits are never exposed.
     */
    @RkField(length = 2, position = 12, bitPosition = 12, bitLength = 1)
    private int ksistatus;

    /**
     * Bit 15 is the top bit of the two-byte word.
     */
    @RkField(length = 2, position = 12, bitPosition = 15, bitLength = 1)
    private int faultIndication;

    /**
     * Carries no RkField annotation, so it is not part of the field layout; it exists only for
     * toHexString.
     */
    private byte[] originBytes;

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    /**
     * Reads the stored value as sign and magnitude: above 32768, the top bit is removed and the
     * rest is negated. For example, 32773 gives -(32773 - 32768) = -5. Exactly 32768 fails the
     * strict comparison and is returned unchanged.
     */
    public int getElectricCurrent() {
    	// values above 32768 carry the sign in the high bit
    	if(electricCurrent>32768) {
    		return -(electricCurrent-32768);
    	}
        return electricCurrent;
    }

    public void setElectricCurrent(int electricCurrent) {
        this.electricCurrent = electricCurrent;
    }

    public int getControllerTemperature() {
        return controllerTemperature;
    }

    public void setControllerTemperature(int controllerTemperature) {
        this.controllerTemperature = controllerTemperature;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public int getPercentageOfCharge() {
        return percentageOfCharge;
    }

    public void setPercentageOfCharge(int percentageOfCharge) {
        this.percentageOfCharge = percentageOfCharge;
    }

    public int getRemainingMileage() {
        return remainingMileage;
    }

    public void setRemainingMileage(int remainingMileage) {
        this.remainingMileage = remainingMileage;
    }

    public int getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    public int getLeftTurnIndicator() {
        return leftTurnIndicator;
    }

    public void setLeftTurnIndicator(int leftTurnIndicator) {
        this.leftTurnIndicator = leftTurnIndicator;
    }

    public int getRightTurnIndicator() {
        return rightTurnIndicator;
    }

    public void setRightTurnIndicator(int rightTurnIndicator) {
        this.rightTurnIndicator = rightTurnIndicator;
    }

    public int getTaillightIndicator() {
        return taillightIndicator;
    }

    public void setTaillightIndicator(int taillightIndicator) {
        this.taillightIndicator = taillightIndicator;
    }

    public int getBackgroundLight() {
        return backgroundLight;
    }

    public void setBackgroundLight(int backgroundLight) {
        this.backgroundLight = backgroundLight;
    }

    public int getHeadlightBeam() {
        return headlightBeam;
    }

    public void setHeadlightBeam(int headlightBeam) {
        this.headlightBeam = headlightBeam;
    }

    public int getHeadlightNearLight() {
        return headlightNearLight;
    }

    public void setHeadlightNearLight(int headlightNearLight) {
        this.headlightNearLight = headlightNearLight;
    }

    public int getHorn() {
        return horn;
    }

    public void setHorn(int horn) {
        this.horn = horn;
    }

    public int getBrakeIndication() {
        return brakeIndication;
    }

    public void setBrakeIndication(int brakeIndication) {
        this.brakeIndication = brakeIndication;
    }

    public int getPstatus() {
        return pstatus;
    }

    public void setPstatus(int pstatus) {
        this.pstatus = pstatus;
    }

    public int getKsistatus() {
        return ksistatus;
    }

    public void setKsistatus(int ksistatus) {
        this.ksistatus = ksistatus;
    }

    public int getFaultIndication() {
        return faultIndication;
    }

    public void setFaultIndication(int faultIndication) {
        this.faultIndication = faultIndication;
    }

    /**
     * Prints the raw electricCurrent field rather than the getElectricCurrent result, so a stored
     * 32773 appears here as 32773, not -5.
     */
    @Override
    public String toString() {
        return "VehicleStatus{" +
                "voltage=" + voltage +
                ", electricCurrent=" + electricCurrent +
                ", controllerTemperature=" + controllerTemperature +
                ", speed=" + speed +
                ", totalMileage=" + totalMileage +
                ", percentageOfCharge=" + percentageOfCharge +
                ", remainingMileage=" + remainingMileage +
                ", carStatus=" + carStatus +
                ", leftTurnIndicator=" + leftTurnIndicator +
                ", rightTurnIndicator=" + rightTurnIndicator +
                ", taillightIndicator=" + taillightIndicator +
                ", backgroundLight=" + backgroundLight +
                ", headlightBeam=" + headlightBeam +
                ", headlightNearLight=" + headlightNearLight +
                ", horn=" + horn +
                ", brakeIndication=" + brakeIndication +
                ", pstatus=" + pstatus +
                ", ksistatus=" + ksistatus +
                ", faultIndication=" + faultIndication +
                '}';
    }

    /**
     * Keeps the array reference itself, so later writes to the caller's array show up in
     * toHexString.
     */
    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    /**
     * Converts whatever array setOriginBytes last stored; if it was never called, the null field
     * is what gets passed to HexString.bytesToHex.
     */
    public String toHexString(){
        return HexString.bytesToHex(originBytes);
    }
}
