/*
 * Decodes the 11-byte 4103 fault frame into one int per condition: the @RkField mapping reads a
 * status byte at offset 0 and then, from each of the five 16-bit words at offsets 1, 3, 5, 7 and
 * 9, pulls single bits into flag fields, so a flag is 1 when its bit is set and 0 otherwise. The
 * raw frame can also be kept through setFaultBytes and shown with toHexString; that copy is held
 * apart from the decoded fields and no annotation fills it. Getters and setters only read and
 * write fields and do no decoding themselves.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

import java.io.Serializable;

/**
 * Fault frame of the 4103 controller, 11 bytes: a status byte, then five 16-bit words of
 * flags (1 = fault): open lamp circuits, shorted lamp circuits, controller, communication and
 * power supply.
 */
public class RK4103Fault implements Serializable {

    /** 0 故障数据有效 */
    @RkField(position = 0, length = 1)
    private int status;

    /** 断路 */
    @RkField(position = 1, length = 2, bitPosition = 0, bitLength = 1)
    private int cbNearLight;

    /**
     * Together with cbNearLight above, the open-circuit word at offsets 1 and 2 maps bits 0 to 11
     * to one lamp or the horn each, and bits 12 to 15 map to no field. For example, a word with
     * only bits 1 and 3 set gives cbBeam 1 and cbBrakeLight 1, with every other open-circuit flag
     * left at 0.
     */
    @RkField(position = 1, length = 2, bitPosition = 1, bitLength = 1)
    private int cbBeam;

    @RkField(position = 1, length = 2, bitPosition = 2, bitLength = 1)
    private int cbTaillight;

    @RkField(position = 1, length = 2, bitPosition = 3, bitLength = 1)
    private int cbBrakeLight;

    @RkField(position = 1, length = 2, bitPosition = 4, bitLength = 1)
    private int cbFrontLeftTurn;

    @RkField(position = 1, length = 2, bitPosition = 5, bitLength = 1)
    private int cbFrontRightTurn;

    @RkField(position = 1, length = 2, bitPosition = 6, bitLength = 1)
    private int cbBackLeftTurn;

    @RkField(position = 1, length = 2, bitPosition = 7, bitLength = 1)
    private int cbBackRightTurn;

    /**
     * Bits 8, 9 and 10 lie in the second byte of the word, so which frame byte holds them depends
     * on the byte order used for two-byte fields.
     */
    @RkField(position = 1, length = 2, bitPosition = 8, bitLength = 1)
    private int cbBackgroundLight1;

    @RkField(position = 1, length = 2, bitPosition = 9, bitLength = 1)
    private int cbBackgroundLight2;

    @RkField(position = 1, length = 2, bitPosition = 10, bitLength = 1)
    private int cbBackgroundLight3;

    /**
     * Bit 11 is the last mapped bit of the open-circuit word; a new open-circuit flag would take
     * bit 12 with the same position and length.
     */
    @RkField(position = 1, length = 2, bitPosition = 11, bitLength = 1)
    private int cbHornFault;

    /** 短路 */
    @RkField(position = 3, length = 2, bitPosition = 0, bitLength = 1)
    private int scNearLight;

    /**
     * The short-circuit word at offsets 3 and 4 uses the same bit numbering as the open-circuit
     * word, so bit n names the same lamp in both; keep the two lists aligned when adding a lamp.
     * Bits 12 to 15 map to no field here either.
     */
    @RkField(position = 3, length = 2, bitPosition = 1, bitLength = 1)
    private int scBeam;

    @RkField(position = 3, length = 2, bitPosition = 2, bitLength = 1)
    private int scTaillight;

    @RkField(position = 3, length = 2, bitPosition = 3, bitLength = 1)
    private int scBrakeLight;

    @RkField(position = 3, length = 2, bitPosition = 4, bitLength = 1)
    private int scFrontLeftTurn;

    @RkField(position = 3, length = 2, bitPosition = 5, bitLength = 1)
    private int scFrontRightTurn;

    @RkField(position = 3, length = 2, bitPosition = 6, bitLength = 1)
    private int scBackLeftTurn;

    @RkField(position = 3, length = 2, bitPosition = 7, bitLength = 1)
    private int scBackRightTurn;

    @RkField(position = 3, length = 2, bitPosition = 8, bitLength = 1)
    private int scBackgroundLight1;

    @RkField(position = 3, length = 2, bitPosition = 9, bitLength = 1)
    private int scBackgroundLight2;

    @RkField(position = 3, length = 2, bitPosition = 10, bitLength = 1)
    private int scBackgroundLight3;

    @RkField(position = 3, length = 2, bitPosition = 11, bitLength = 1)
    private int scHornFault;

    /** 控制器 */
    @RkField(position = 5, length = 2, bitPosition = 0, bitLength = 1)
    private int turnedHandle;

    /**
     * With turnedHandle above at bit 0, the controller word at offsets 5 and 6 maps only bits 0 to
     * 4; bits 5 to 15 are not read into any field.
     */
    @RkField(position = 5, length = 2, bitPosition = 1, bitLength = 1)
    private int brakeHandle;

    @RkField(position = 5, length = 2, bitPosition = 2, bitLength = 1)
    private int phase;

    @RkField(position = 5, length = 2, bitPosition = 3, bitLength = 1)
    private int hall;

    @RkField(position = 5, length = 2, bitPosition = 4, bitLength = 1)
    private int mos;

    /** 通讯 */
    @RkField(position = 7, length = 2, bitPosition = 0, bitLength = 1)
    private int noSimAnomaly;

    /**
     * With noSimAnomaly above at bit 0, the communication word at offsets 7 and 8 maps bits 0 to
     * 5, leaving bits 6 to 15 unread.
     */
    @RkField(position = 7, length = 2, bitPosition = 1, bitLength = 1)
    private int ecuCommunication;

    @RkField(position = 7, length = 2, bitPosition = 2, bitLength = 1)
    private int gpsCommunication;

    @RkField(position = 7, length = 2, bitPosition = 3, bitLength = 1)
    private int powerManagerCommunication;

    @RkField(position = 7, length = 2, bitPosition = 4, bitLength = 1)
    private int gsensor;

    @RkField(position = 7, length = 2, bitPosition = 5, bitLength = 1)
    private int ble;

    /** 电源 */
    @RkField(position = 9, length = 2, bitPosition = 0, bitLength = 1)
    private int shortCircuit;

    /**
     * With shortCircuit above at bit 0, the power word at offsets 9 and 10 maps bits 0 to 4;
     * offset 10 is the final byte of the 11-byte frame, so a field added after this word would
     * need a longer frame.
     */
    @RkField(position = 9, length = 2, bitPosition = 1, bitLength = 1)
    private int hardwareFault;

    @RkField(position = 9, length = 2, bitPosition = 2, bitLength = 1)
    private int dcEnableControl;

    @RkField(position = 9, length = 2, bitPosition = 3, bitLength = 1)
    private int dcOutputOverVoltage;

    @RkField(position = 9, length = 2, bitPosition = 4, bitLength = 1)
    private int dcOutputUnderVoltage;

    private byte[] faultBytes;

    /**
     * Stores the reference as given, without a copy, so later changes the caller makes to the
     * array show up in toHexString.
     */
    public void setFaultBytes(byte[] faultBytes) {
        this.faultBytes = faultBytes;
    }

    /**
     * Renders the stored raw bytes, not the decoded fields, so it reflects only what setFaultBytes
     * received and can disagree with the flags if the two were filled from different frames.
     */
    public String toHexString() {
        return HexString.bytesToHex(faultBytes);
    }

    /**
     * status is the whole byte at offset 0 rather than one bit, so it can hold any value that byte
     * carries; only 0 is given a meaning in this class.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each flag getter returns one decoded bit, 0 or 1, unless a setter stored some other int; the
     * setters do no range check and do not touch faultBytes.
     */
    public int getCbNearLight() {
        return cbNearLight;
    }

    public void setCbNearLight(int cbNearLight) {
        this.cbNearLight = cbNearLight;
    }

    public int getCbBeam() {
        return cbBeam;
    }

    public void setCbBeam(int cbBeam) {
        this.cbBeam = cbBeam;
    }

    public int getCbTaillight() {
        return cbTaillight;
    }

    public void setCbTaillight(int cbTaillight) {
        this.cbTaillight = cbTaillight;
    }

    public int getCbBrakeLight() {
        return cbBrakeLight;
    }

    public void setCbBrakeLight(int cbBrakeLight) {
        this.cbBrakeLight = cbBrakeLight;
    }

    public int getCbFrontLeftTurn() {
        return cbFrontLeftTurn;
    }

    public void setCbFrontLeftTurn(int cbFrontLeftTurn) {
        this.cbFrontLeftTurn = cbFrontLeftTurn;
    }

    public int getCbFrontRightTurn() {
        return cbFrontRightTurn;
    }

    public void setCbFrontRightTurn(int cbFrontRightTurn) {
        this.cbFrontRightTurn = cbFrontRightTurn;
    }

    public int getCbBackLeftTurn() {
        return cbBackLeftTurn;
    }

    public void setCbBackLeftTurn(int cbBackLeftTurn) {
        this.cbBackLeftTurn = cbBackLeftTurn;
    }

    public int getCbBackRightTurn() {
        return cbBackRightTurn;
    }

    public void setCbBackRightTurn(int cbBackRightTurn) {
        this.cbBackRightTurn = cbBackRightTurn;
    }

    public int getCbBackgroundLight1() {
        return cbBackgroundLight1;
    }

    public void setCbBackgroundLight1(int cbBackgroundLight1) {
        this.cbBackgroundLight1 = cbBackgroundLight1;
    }

    public int getCbBackgroundLight2() {
        return cbBackgroundLight2;
    }

    public void setCbBackgroundLight2(int cbBackgroundLight2) {
        this.cbBackgroundLight2 = cbBackgroundLight2;
    }

    public int getCbBackgroundLight3() {
        return cbBackgroundLight3;
    }

    public void setCbBackgroundLight3(int cbBackgroundLight3) {
        this.cbBackgroundLight3 = cbBackgroundLight3;
    }

    public int getCbHornFault() {
        return cbHornFault;
    }

    public void setCbHornFault(int cbHornFault) {
        this.cbHornFault = cbHornFault;
    }

    public int getScNearLight() {
        return scNearLight;
    }

    public void setScNearLight(int scNearLight) {
        this.scNearLight = scNearLight;
    }

    public int getScBeam() {
        return scBeam;
    }

    public void setScBeam(int scBeam) {
        this.scBeam = scBeam;
    }

    public int getScTaillight() {
        return scTaillight;
    }

    public void setScTaillight(int scTaillight) {
        this.scTaillight = scTaillight;
    }

    public int getScBrakeLight() {
        return scBrakeLight;
    }

    public void setScBrakeLight(int scBrakeLight) {
        this.scBrakeLight = scBrakeLight;
    }

    public int getScFrontLeftTurn() {
        return scFrontLeftTurn;
    }

    public void setScFrontLeftTurn(int scFrontLeftTurn) {
        this.scFrontLeftTurn = scFrontLeftTurn;
    }

    public int getScFrontRightTurn() {
        return scFrontRightTurn;
    }

    public void setScFrontRightTurn(int scFrontRightTurn) {
        this.scFrontRightTurn = scFrontRightTurn;
    }

    public int getScBackLeftTurn() {
        return scBackLeftTurn;
    }

    public void setScBackLeftTurn(int scBackLeftTurn) {
        this.scBackLeftTurn = scBackLeftTurn;
    }

    public int getScBackRightTurn() {
        return scBackRightTurn;
    }

    public void setScBackRightTurn(int scBackRightTurn) {
        this.scBackRightTurn = scBackRightTurn;
    }

    public int getScBackgroundLight1() {
        return scBackgroundLight1;
    }

    public void setScBackgroundLight1(int scBackgroundLight1) {
        this.scBackgroundLight1 = scBackgroundLight1;
    }

    public int getScBackgroundLight2() {
        return scBackgroundLight2;
    }

    public void setScBackgroundLight2(int scBackgroundLight2) {
        this.scBackgroundLight2 = scBackgroundLight2;
    }

    public int getScBackgroundLight3() {
        return scBackgroundLight3;
    }

    public void setScBackgroundLight3(int scBackgroundLight3) {
        this.scBackgroundLight3 = scBackgroundLight3;
    }

    public int getScHornFault() {
        return scHornFault;
    }

    public void setScHornFault(int scHornFault) {
        this.scHornFault = scHornFault;
    }

    /**
     * The controller flags come from the word at offset 5; a set bit here is reported separately
     * from any lamp fault in the two words before it.
     */
    public int getTurnedHandle() {
        return turnedHandle;
    }

    public void setTurnedHandle(int turnedHandle) {
        this.turnedHandle = turnedHandle;
    }

    public int getBrakeHandle() {
        return brakeHandle;
    }

    public void setBrakeHandle(int brakeHandle) {
        this.brakeHandle = brakeHandle;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getHall() {
        return hall;
    }

    public void setHall(int hall) {
        this.hall = hall;
    }

    public int getMos() {
        return mos;
    }

    public void setMos(int mos) {
        this.mos = mos;
    }

    /**
     * The communication flags come from the word at offset 7, independent of the controller and
     * power words.
     */
    public int getNoSimAnomaly() {
        return noSimAnomaly;
    }

    public void setNoSimAnomaly(int noSimAnomaly) {
        this.noSimAnomaly = noSimAnomaly;
    }

    public int getEcuCommunication() {
        return ecuCommunication;
    }

    public void setEcuCommunication(int ecuCommunication) {
        this.ecuCommunication = ecuCommunication;
    }

    public int getGpsCommunication() {
        return gpsCommunication;
    }

    public void setGpsCommunication(int gpsCommunication) {
        this.gpsCommunication = gpsCommunication;
    }

    public int getPowerManagerCommunication() {
        return powerManagerCommunication;
    }

    public void setPowerManagerCommunication(int powerManagerCommunication) {
        this.powerManagerCommunication = powerManagerCommunication;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    public int getBle() {
        return ble;
    }

    public void setBle(int ble) {
        this.ble = ble;
    }

    /**
     * The power flags come from the last word of the frame, at offset 9, decoded the same way as
     * every other word.
     */
    public int getShortCircuit() {
        return shortCircuit;
    }

    public void setShortCircuit(int shortCircuit) {
        this.shortCircuit = shortCircuit;
    }

    public int getHardwareFault() {
        return hardwareFault;
    }

    public void setHardwareFault(int hardwareFault) {
        this.hardwareFault = hardwareFault;
    }

    public int getDcEnableControl() {
        return dcEnableControl;
    }

    public void setDcEnableControl(int dcEnableControl) {
        this.dcEnableControl = dcEnableControl;
    }

    public int getDcOutputOverVoltage() {
        return dcOutputOverVoltage;
    }

    public void setDcOutputOverVoltage(int dcOutputOverVoltage) {
        this.dcOutputOverVoltage = dcOutputOverVoltage;
    }

    public int getDcOutputUnderVoltage() {
        return dcOutputUnderVoltage;
    }

    public void setDcOutputUnderVoltage(int dcOutputUnderVoltage) {
        this.dcOutputUnderVoltage = dcOutputUnderVoltage;
    }
}
