/*
 * Decodes a BCU status record. Single bytes at offsets 0 to 2 give the control type, a status byte
 * and which side holds control. A two-byte fault word at offset 3 and a two-byte warning word at
 * offset 5 are split into one-bit flags by the field annotations. Each flag is an int annotated
 * with bitLength 1, so it holds 0 for normal or 1 for alarm after decoding. The class keeps no raw
 * bytes. Getters return decoded fields, and setters overwrite them without range checks.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * The fault word at offset 3 annotates bits 0 to 13 and bit 15, leaving bit 14 unread. The warning
 * word at offset 5 annotates only bits 0 to 6, so its bits 7 to 15 are unread. With the bit
 * numbering the field comments use, a fault word with bits 0 and 9 set (0x0201) decodes to
 * BCU_shortCircuitP 1 and BCU_overTVoltageP 1, with every other fault flag 0.
 */
public class RK44xxBCUParameter {

    /**
     * 0:释功控制
     * 1: 放电控制
     * 2：充电控制
     * 3： 强制储能
     * 4：睡眠控制
     * 5：校准控制
     * 6：精准校准开始
     * 7：精准校准结束
     * 其他：Reserved
     */
    @RkField(position = 0, length = 1)
    private int type;

    /**
     * BCU状态字节
     */
    @RkField(position = 1, length = 1)
    private int bcuStatus;
    /**
     * 0x00b为手机控制
     * 0x01b车辆控制
     */
    @RkField(position = 2, length = 1)
    private int lockOfControl;

    /**
     * bit0： 短路告警， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 0, bitLength = 1, length = 2)
    private int BCU_shortCircuitP;
    /**
     * bit1： UVLFault告警， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 1, bitLength = 1, length = 2)
    private int BCU_UVLFault;
    /**
     * bit2： 充电过压， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 2, bitLength = 1, length = 2)
    private int BCU_overVoltageP;
    /**
     * bit3： 放电过流， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 3, bitLength = 1, length = 2)
    private int BCU_OCDSGFault;
    /**
     * bit4： 充电过流， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 4, bitLength = 1, length = 2)
    private int BCU_OCCHGFault;
    /**
     * bit5： 低温， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 5, bitLength = 1, length = 2)
    private int BCU_cryoprotection;
    /**
     * bit6： 高温， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 6, bitLength = 1, length = 2)
    private int BCU_overTemperatureP;
    /**
     * bit7， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 7, bitLength = 1, length = 2)
    private int BCU_PInTheAbnormal;
    /**
     * bit8： MOS异常， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 8, bitLength = 1, length = 2)
    private int BCU_MOSOfTheAbnormal;
    /**
     * bit9： 总压过压， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 9, bitLength = 1, length = 2)
    private int BCU_overTVoltageP;
    /**
     * bit10： UTVLFault告警， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 10, bitLength = 1, length = 2)
    private int BCU_UTVLFault;
    /**
     * bit11： 大压差， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 11, bitLength = 1, length = 2)
    private int BCU_largeDifferentialPressure;
    /**
     * bit12： 子板缺失， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 12, bitLength = 1, length = 2)
    private int BCU_subplateMiss;
    /**
     * bit13， 0： 正常， 1：告警
     */
    @RkField(position = 3, bitPosition = 13, bitLength = 1, length = 2)
    private int BCU_PDFault;
    /**
     * bit15：子板故障，0：正常，1：告警
     */
    @RkField(position = 3, bitPosition = 15, bitLength = 1, length = 2)
    private int BCU_subplateFault;
    /**
     * 单体低压告警标志位。
     */
    @RkField(position = 5, bitPosition = 0, bitLength = 1, length = 2)
    private int LVOfSingleCoreW;
    /**
     * 单体高压告警标志位。
     */
    @RkField(position = 5, bitPosition = 1, bitLength = 1, length = 2)
    private int HVOfSingleCoreW;

    /**
     * 低温告警标志位。
     */
    @RkField(position = 5, bitPosition = 2, bitLength = 1, length = 2)
    private int lowTemperatureW;

    /**
     * 高温告警标志位。
     */
    @RkField(position = 5, bitPosition = 3, bitLength = 1, length = 2)
    private int highTemperatureW;
    /**
     * 过压告警标志位。
     */
    @RkField(position = 5, bitPosition = 4, bitLength = 1, length = 2)
    private int highTVoltageW;
    /**
     * 欠压告警标志位。
     */
    @RkField(position = 5, bitPosition = 5, bitLength = 1, length = 2)
    private int lowTVoltageW;
    /**
     * 大压差告警标志位。
     */
    @RkField(position = 5, bitPosition = 6, bitLength = 1, length = 2)
    private int largeDifferentialPressureW;

    /**
     * Status is kept as the whole byte at offset 1; none of its bits are split out here.
     */
    public void setBcuStatus(int bcuStatus) {
        this.bcuStatus = bcuStatus;
    }

    public int getBcuStatus() {
        return bcuStatus;
    }

    /**
     * Byte 2 is 0 for phone control and 1 for vehicle control, per the field comment, but the
     * setter accepts any int.
     */
    public void setLockOfControl(int lockOfControl) {
        this.lockOfControl = lockOfControl;
    }

    public int getLockOfControl() {
        return lockOfControl;
    }

    /**
     * Type codes 6 and 7 start and end precise calibration, which BcuControlParameter's type
     * comment does not list. Other codes above 7 are reserved.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * First flag of the fault word: bit 0 of the two bytes at offset 3. It returns 1 on a
     * short-circuit alarm and 0 otherwise after decoding.
     */
    public int getBCU_shortCircuitP() {
        return BCU_shortCircuitP;
    }

    public void setBCU_shortCircuitP(int BCU_shortCircuitP) {
        this.BCU_shortCircuitP = BCU_shortCircuitP;
    }

    /**
     * Bit 1 of the same fault word. Every BCU_ field shares position 3 and length 2 and differs
     * only in bitPosition.
     */
    public int getBCU_UVLFault() {
        return BCU_UVLFault;
    }

    public void setBCU_UVLFault(int BCU_UVLFault) {
        this.BCU_UVLFault = BCU_UVLFault;
    }

    public int getBCU_overVoltageP() {
        return BCU_overVoltageP;
    }

    public void setBCU_overVoltageP(int BCU_overVoltageP) {
        this.BCU_overVoltageP = BCU_overVoltageP;
    }

    public int getBCU_OCDSGFault() {
        return BCU_OCDSGFault;
    }

    public void setBCU_OCDSGFault(int BCU_OCDSGFault) {
        this.BCU_OCDSGFault = BCU_OCDSGFault;
    }

    /**
     * Bit 4, charge over-current. Bit 3 is the discharge counterpart, so the two are set
     * independently.
     */
    public int getBCU_OCCHGFault() {
        return BCU_OCCHGFault;
    }

    public void setBCU_OCCHGFault(int BCU_OCCHGFault) {
        this.BCU_OCCHGFault = BCU_OCCHGFault;
    }

    public int getBCU_cryoprotection() {
        return BCU_cryoprotection;
    }

    public void setBCU_cryoprotection(int BCU_cryoprotection) {
        this.BCU_cryoprotection = BCU_cryoprotection;
    }

    public int getBCU_overTemperatureP() {
        return BCU_overTemperatureP;
    }

    public void setBCU_overTemperatureP(int BCU_overTemperatureP) {
        this.BCU_overTemperatureP = BCU_overTemperatureP;
    }

    public int getBCU_PInTheAbnormal() {
        return BCU_PInTheAbnormal;
    }

    public void setBCU_PInTheAbnormal(int BCU_PInTheAbnormal) {
        this.BCU_PInTheAbnormal = BCU_PInTheAbnormal;
    }

    public int getBCU_MOSOfTheAbnormal() {
        return BCU_MOSOfTheAbnormal;
    }

    public void setBCU_MOSOfTheAbnormal(int BCU_MOSOfTheAbnormal) {
        this.BCU_MOSOfTheAbnormal = BCU_MOSOfTheAbnormal;
    }

    /**
     * Bit 9, total-pack over-voltage. Charge over-voltage is the separate bit 2 flag read by
     * getBCU_overVoltageP.
     */
    public int getBCU_overTVoltageP() {
        return BCU_overTVoltageP;
    }

    public void setBCU_overTVoltageP(int BCU_overTVoltageP) {
        this.BCU_overTVoltageP = BCU_overTVoltageP;
    }

    public int getBCU_UTVLFault() {
        return BCU_UTVLFault;
    }

    public void setBCU_UTVLFault(int BCU_UTVLFault) {
        this.BCU_UTVLFault = BCU_UTVLFault;
    }

    /**
     * Bit 11 is the fault flag for a large voltage difference. The warning word has its own
     * large-difference flag at bit 6, read by getLargeDifferentialPressureW.
     */
    public int getBCU_largeDifferentialPressure() {
        return BCU_largeDifferentialPressure;
    }

    public void setBCU_largeDifferentialPressure(int BCU_largeDifferentialPressure) {
        this.BCU_largeDifferentialPressure = BCU_largeDifferentialPressure;
    }

    public int getBCU_subplateMiss() {
        return BCU_subplateMiss;
    }

    public void setBCU_subplateMiss(int BCU_subplateMiss) {
        this.BCU_subplateMiss = BCU_subplateMiss;
    }

    public int getBCU_PDFault() {
        return BCU_PDFault;
    }

    public void setBCU_PDFault(int BCU_PDFault) {
        this.BCU_PDFault = BCU_PDFault;
    }

    /**
     * Bit 15. No field reads bit 14, so a set bit 14 leaves every flag unchanged.
     */
    public int getBCU_subplateFault() {
        return BCU_subplateFault;
    }

    public void setBCU_subplateFault(int BCU_subplateFault) {
        this.BCU_subplateFault = BCU_subplateFault;
    }

    /**
     * First flag of the warning word: bit 0 of the two bytes at offset 5, separate from the fault
     * word at offset 3.
     */
    public int getLVOfSingleCoreW() {
        return LVOfSingleCoreW;
    }

    public void setLVOfSingleCoreW(int LVOfSingleCoreW) {
        this.LVOfSingleCoreW = LVOfSingleCoreW;
    }

    public int getHVOfSingleCoreW() {
        return HVOfSingleCoreW;
    }

    public void setHVOfSingleCoreW(int HVOfSingleCoreW) {
        this.HVOfSingleCoreW = HVOfSingleCoreW;
    }

    public int getLowTemperatureW() {
        return lowTemperatureW;
    }

    public void setLowTemperatureW(int lowTemperatureW) {
        this.lowTemperatureW = lowTemperatureW;
    }

    /**
     * Warning-level high temperature is bit 3 at offset 5. The fault-level flag is bit 6 at offset
     * 3, read by getBCU_overTemperatureP.
     */
    public int getHighTemperatureW() {
        return highTemperatureW;
    }

    public void setHighTemperatureW(int highTemperatureW) {
        this.highTemperatureW = highTemperatureW;
    }

    public int getHighTVoltageW() {
        return highTVoltageW;
    }

    public void setHighTVoltageW(int highTVoltageW) {
        this.highTVoltageW = highTVoltageW;
    }

    /**
     * Bit 5 of the warning word; bits 4 and 5 pair the over-voltage and under-voltage warnings.
     */
    public int getLowTVoltageW() {
        return lowTVoltageW;
    }

    public void setLowTVoltageW(int lowTVoltageW) {
        this.lowTVoltageW = lowTVoltageW;
    }

    /**
     * Bit 6 is the highest bit any field reads from the warning word.
     */
    public int getLargeDifferentialPressureW() {
        return largeDifferentialPressureW;
    }

    /**
     * Like every setter here, it stores the argument unchecked, so toString would print 2 or -1 as
     * given.
     */
    public void setLargeDifferentialPressureW(int largeDifferentialPressureW) {
        this.largeDifferentialPressureW = largeDifferentialPressureW;
    }

    @Override
    public String toString() {
        // Prints all 25 decoded fields in declaration order; there are no raw bytes to include.
        return "RK44xxBCUParameter{" +
                "type=" + type +
                ", bcuStatus=" + bcuStatus +
                ", lockOfControl=" + lockOfControl +
                ", BCU_shortCircuitP=" + BCU_shortCircuitP +
                ", BCU_UVLFault=" + BCU_UVLFault +
                ", BCU_overVoltageP=" + BCU_overVoltageP +
                ", BCU_OCDSGFault=" + BCU_OCDSGFault +
                ", BCU_OCCHGFault=" + BCU_OCCHGFault +
                ", BCU_cryoprotection=" + BCU_cryoprotection +
                ", BCU_overTemperatureP=" + BCU_overTemperatureP +
                ", BCU_PInTheAbnormal=" + BCU_PInTheAbnormal +
                ", BCU_MOSOfTheAbnormal=" + BCU_MOSOfTheAbnormal +
                ", BCU_overTVoltageP=" + BCU_overTVoltageP +
                ", BCU_UTVLFault=" + BCU_UTVLFault +
                ", BCU_largeDifferentialPressure=" + BCU_largeDifferentialPressure +
                ", BCU_subplateMiss=" + BCU_subplateMiss +
                ", BCU_PDFault=" + BCU_PDFault +
                ", BCU_subplateFault=" + BCU_subplateFault +
                ", LVOfSingleCoreW=" + LVOfSingleCoreW +
                ", HVOfSingleCoreW=" + HVOfSingleCoreW +
                ", lowTemperatureW=" + lowTemperatureW +
                ", highTemperatureW=" + highTemperatureW +
                ", highTVoltageW=" + highTVoltageW +
                ", lowTVoltageW=" + lowTVoltageW +
                ", largeDifferentialPressureW=" + largeDifferentialPressureW +
                '}';
    }
}
