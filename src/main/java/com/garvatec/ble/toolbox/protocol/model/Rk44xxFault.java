/*
 * Decodes a five-byte fault frame through RkFieldConverter: status from byte 0, the BCU word from
 * bytes 1–2 and the cell word from bytes 3–4, each big-endian and unsigned, so the words run 0 to
 * 65535. faultBytes carries no annotation, so the converter never touches it, and the caller sets
 * the raw frame separately for toString to print.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

/**
 * Fault frame of the 44xx battery management: a status byte, the BCU fault word and the cell
 * fault word.
 */
public class Rk44xxFault {

    @RkField(position = 0, length = 1)
    private int status;

    @RkField(position = 1, length = 2)
    private int bcuFault;

    @RkField(position = 3, length = 2)
    private int cellFault;

    private byte[] faultBytes;

    public void setFaultBytes(byte[] faultBytes) {
        this.faultBytes = faultBytes;
    }

    @Override
    public String toString() {
        // Each word prints as four uppercase hex digits under Chinese labels, e.g. a bcuFault of
        // 258 from bytes 01 02 shows as 0102.
        return "状态: " + status + "\nBCU故障: " + String.format("%04X", bcuFault)
                + "\n电芯故障: " + String.format("%04X", cellFault) + "\n原始数据: " + HexString.bytesToHex(faultBytes);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBcuFault() {
        return bcuFault;
    }

    public void setBcuFault(int bcuFault) {
        this.bcuFault = bcuFault;
    }

    public int getCellFault() {
        return cellFault;
    }

    public void setCellFault(int cellFault) {
        this.cellFault = cellFault;
    }
}
