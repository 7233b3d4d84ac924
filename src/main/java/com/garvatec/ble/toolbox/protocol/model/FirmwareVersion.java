/*
 * Decodes a nine-byte version record whose byte 0 selects how the following four software bytes
 * and four firmware bytes are shown. getSoftVersionCode and getFirmVersionCode branch on that type
 * byte on each call and return an empty string for any type outside 0 to 5. originBytes is kept
 * only for toHexString.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

public class FirmwareVersion {

    /**
     * 1字节类型字节
     */
    @RkField(length = 1, position = 0)
    private byte type;

    /**
     * 软件版本号字节，按类型解析：
     * 1 - V01.02.03.04，可转十进制
     */
    @RkField(length = 1, position = 1)
    private byte softVersionCode1;


    @RkField(length = 1, position = 2)
    private byte softVersionCode2;

    @RkField(length = 1, position = 3)
    private byte softVersionCode3;

    @RkField(length = 1, position = 4)
    private byte softVersionCode4;

    @RkField(length = 1, position = 5)
    private byte firmVersionCode1;

    @RkField(length = 1, position = 6)
    private byte firmVersionCode2;

    @RkField(length = 1, position = 7)
    private byte firmVersionCode3;

    @RkField(length = 1, position = 8)
    private byte firmVersionCode4;

    /**
     * Raw record bytes, set through setOriginBytes; null until then.
     */
    private byte[] originBytes;

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getSoftVersionCode() {
        // Types 0, 3, 4 and 5 drop the fourth byte, so bytes 1,2,3 give "0102.03". %02d prints
        // signed values, so a byte above 0x7F shows as negative.
        if (getType() == 0 || getType() == 3 || getType() == 4 || getType() == 5) {
            // first three bytes as decimal, e.g. 0102.03
            return String.format("%02d", softVersionCode1)
                    + String.format("%02d", softVersionCode2) + "." +
                    String.format("%02d", softVersionCode3);
        } else if (getType() == 1) {
            return String.format("%02d", softVersionCode1) + "."
                    + String.format("%02d", softVersionCode2) + "."
                    + String.format("%02d", softVersionCode3) + "."
                    + String.format("%02d", softVersionCode4);
        } else if (getType() == 2) {
            // last three bytes as decimal, e.g. 0203.04
            return String.format("%02d", softVersionCode2)
                    + String.format("%02d", softVersionCode3) + "."
                    + String.format("%02d", softVersionCode4);
        }
        // Types other than 0 to 5 give an empty string.
        return "";
    }

    public String getFirmVersionCode() {
        // For these types each firmware byte is cast to a char, so 0x56,0x31,0x30,0x30 reads
        // "V100".
        if (getType() == 0 || getType() == 2 || getType() == 3 || getType() == 4 || getType() == 5) {
            // each byte is an ASCII character
            return String.valueOf((char) firmVersionCode1) + String.valueOf((char) firmVersionCode2)
                    + String.valueOf((char) firmVersionCode3) + String.valueOf((char) firmVersionCode4);
        } else if (getType() == 1) {
            // Type 1 joins four two-digit decimals with no separator: 1,2,3,4 gives "01020304".
            return String.format("%02d", firmVersionCode1)
                    + String.format("%02d", firmVersionCode2)
                    + String.format("%02d", firmVersionCode3)
                    + String.format("%02d", firmVersionCode4);
        }
        return "";
    }

    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    public String toHexString() {
        // Returns an empty string until setOriginBytes has been given a non-null array.
        if (originBytes != null) {
            return HexString.bytesToHex(originBytes);
        }
        return "";
    }

    @Override
    public String toString() {
        return "FirmwareVersion{" +
                ", softVersionCode='" + getSoftVersionCode() + '\'' +
                ", firmVersionCode='" + getFirmVersionCode() + '\'' +
                '}';
    }

}
