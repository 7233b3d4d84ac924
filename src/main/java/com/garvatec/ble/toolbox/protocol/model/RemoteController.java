/*
 * Maps a key record: byte 0 is the key index and bytes 1 to 6 its MAC address. getMacAddress
 * renders the stored bytes as hex through HexString on every call.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

public class RemoteController {
    // byte 0，代表第几个钥匙
    @RkField(position = 0, length = 1)
    private int index;

    private String macAddress;

    // byte1~byte6 代表 MAC 地址， 6 个字节
    @RkField(position = 1, length = 6)
    private byte[] macAddressBytes;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMacAddress() {
        return HexString.bytesToHex(macAddressBytes);
    }

    public void setMacAddress(String macAddress) {
        // Colons are stripped, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF" and converted to
        // the bytes getMacAddress reads. A null argument throws NullPointerException.
        this.macAddress = macAddress.replace(":", "");
        this.macAddressBytes = HexString.hexToBytes(this.macAddress);
    }

    @Override
    public String toString() {
        return "RemoteController{" +
                "index=" + index +
                ", macAddress='" + getMacAddress() + '\'' +
                '}';
    }
}
