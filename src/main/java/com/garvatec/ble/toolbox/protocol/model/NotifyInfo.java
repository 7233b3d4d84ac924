/*
 * Holds a 30-byte notification packet mapped from offset 0, plus raw bytes kept for hex display.
 * toString prints the packet as signed decimal bytes.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

import java.util.Arrays;

public class NotifyInfo {

    /**
     * 30字节消息提醒包
     */
    @RkField(length = 30, position = 0)
    private byte[] notifyInfo;

    private byte[] originBytes;

    public byte[] getNotifyInfo() {
        return notifyInfo;
    }

    public void setNotifyInfo(byte[] notifyInfo) {
        this.notifyInfo = notifyInfo;
    }

    @Override
    public String toString() {
        return "NotifyInfo{" +
                "notifyInfo=" + Arrays.toString(notifyInfo) +
                '}';
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public String toHexString() {
        // Hex text of the bytes passed to setOriginBytes, not of notifyInfo.
        return HexString.bytesToHex(originBytes);
    }
}
