/*
 * Maps a type byte at offset 0 and a 12-byte UDID at offset 1. getUdid renders the UDID as hex for
 * types 1 and 2, both in the same way, and returns an empty string for other types or null bytes.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

public class UeUDID {

    @RkField(length = 1, position = 0)
    private byte type;

    @RkField(length = 12, position = 1)
    private byte[] udidBytes;

    private byte[] originBytes;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getUdid() {
        if (udidBytes != null) {
            if (getType() == 0x01) {
                return HexString.bytesToHex(udidBytes);
            } else if (getType() == 0x02) {
                return HexString.bytesToHex(udidBytes);
            }
        }
        return "";
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public String toHexString() {
        if (originBytes != null) {
            return HexString.bytesToHex(originBytes);
        }
        return "";
    }
}
