/*
 * Maps 16 bytes of BCU data. Two four-byte totals sit at offsets 0 and 4, a two-byte per-10-km
 * figure at offset 8, then one byte each for the MOS temperature and five cell temperatures at
 * offsets 10 to 15. Values are held in their signed Java types with no scaling, so a temperature
 * byte 0xFF reads as -1. originBytes is kept separately, and toString adds its hex form after the
 * decoded fields.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

public class RK44xxBCUPDParameter {
    //总功耗
    @RkField(length = 4, position = 0)
    private int totalPConsumption;
    //总充电量
    @RkField(length = 4, position = 4)
    private int totalCharge;
    // 每 10km 功耗
    @RkField(length = 2, position = 8)
    private short per10KMPConsumption;
    //MOS温度
    @RkField(length = 1, position = 10)
    private byte MOSTemperature;
    // 1#电芯温度
    @RkField(length = 1, position = 11)
    private byte cell1Temperature;
    // 2#电芯温度
    @RkField(length = 1, position = 12)
    private byte cell2Temperature;
    // 3#电芯温度
    @RkField(length = 1, position = 13)
    private byte cell3Temperature;
    // 4#电芯温度
    @RkField(length = 1, position = 14)
    private byte cell4Temperature;
    // 5#电芯温度
    @RkField(length = 1, position = 15)
    private byte cell5Temperature;

    /**
     * Raw record bytes, separate from the decoded fields. Setting this does not change them, and
     * changing them does not update it.
     */
    private byte[] originBytes;

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public String toHexString() {
        // Hex text of the bytes last passed to setOriginBytes.
        return HexString.bytesToHex(originBytes);
    }

    public int getTotalPConsumption() {
        return totalPConsumption;
    }

    public void setTotalPConsumption(int totalPConsumption) {
        // Setters write only the decoded field; originBytes keeps its old content.
        this.totalPConsumption = totalPConsumption;
    }

    public int getTotalCharge() {
        return totalCharge;
    }

    public void setTotalCharge(int totalCharge) {
        this.totalCharge = totalCharge;
    }

    public short getPer10KMPConsumption() {
        // A short holds -32768 to 32767, the full range of its two bytes.
        return per10KMPConsumption;
    }

    public void setPer10KMPConsumption(short per10KMPConsumption) {
        this.per10KMPConsumption = per10KMPConsumption;
    }

    public byte getMOSTemperature() {
        // Signed byte, -128 to 127, as stored; no offset is applied here.
        return MOSTemperature;
    }

    public void setMOSTemperature(byte MOSTemperature) {
        this.MOSTemperature = MOSTemperature;
    }

    public byte getCell1Temperature() {
        return cell1Temperature;
    }

    public void setCell1Temperature(byte cell1Temperature) {
        this.cell1Temperature = cell1Temperature;
    }

    public byte getCell2Temperature() {
        return cell2Temperature;
    }

    public void setCell2Temperature(byte cell2Temperature) {
        this.cell2Temperature = cell2Temperature;
    }

    public byte getCell3Temperature() {
        return cell3Temperature;
    }

    public void setCell3Temperature(byte cell3Temperature) {
        this.cell3Temperature = cell3Temperature;
    }

    public byte getCell4Temperature() {
        return cell4Temperature;
    }

    public void setCell4Temperature(byte cell4Temperature) {
        this.cell4Temperature = cell4Temperature;
    }

    public byte getCell5Temperature() {
        return cell5Temperature;
    }

    public void setCell5Temperature(byte cell5Temperature) {
        this.cell5Temperature = cell5Temperature;
    }

    @Override
    public String toString() {
        // Calls toHexString, so the hex of originBytes appears last. The value under the
        // originBytes label is hex text, not the array.
        return "RK44xxBCUPDParameter{" +
                "totalPConsumption=" + totalPConsumption +
                ", totalCharge=" + totalCharge +
                ", per10KMPConsumption=" + per10KMPConsumption +
                ", MOSTemperature=" + MOSTemperature +
                ", cell1Temperature=" + cell1Temperature +
                ", cell2Temperature=" + cell2Temperature +
                ", cell3Temperature=" + cell3Temperature +
                ", cell4Temperature=" + cell4Temperature +
                ", cell5Temperature=" + cell5Temperature +
                ", originBytes=" + toHexString() +
                '}';
    }
}
