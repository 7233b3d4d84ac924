/*
 * Holds the controller's reply to an authentication request: a one-byte result code at offset 0
 * and a six-byte MAC at offset 1, as the field annotations map them, plus auth data and
 * connected-device text that are set separately. isSuccess, getResultDesc and getMacAddress work
 * out their output from the stored code and bytes on every call. error builds a failure reply
 * locally, without any received bytes.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexString;
import com.garvatec.convert.RkField;

import java.util.Locale;

public class AuthResult {

    /**
     * 6字节的蓝牙控制器主MAC地址
     */
    @RkField(position = 1, length = 6)
    private byte[] address;
    /**
     * 1字节的结果：
     * 0x00：鉴权成功、
     * 0x01：鉴权失败、
     * 0x02：EDR连接已存在
     * 0x03：BLE连接已存在
     */
    @RkField(position = 0, length = 1)
    private int result;
    /*
     * auth data
     */
    private byte[] authCode;
    /**
     * 认证数据的字符串形式
     */
    private String authCodeStr;
    /**
     * 已连接设备的蓝牙地址
     */
    private String connectedDeviceAddress;
    /*
     * true if result is 0x00
     */
    private boolean success;

    public static AuthResult error(String address, byte[] authCode) {
        AuthResult authResult = new AuthResult();
        // Colons are removed before hex conversion, so "AA:BB:CC:DD:EE:FF" is converted as
        // "AABBCCDDEEFF". A null address throws NullPointerException here.
        authResult.address = HexString.hexToBytes(address.replace(":", ""));
        // Code 1 makes isSuccess return false and getResultDesc return the failure text.
        authResult.result = 1;
        authResult.authCode = authCode;
        return authResult;
    }

    public boolean isSuccess() {
        // This is recomputed from result on every call, so a value stored through setSuccess is
        // overwritten here, and only code 0 counts as success.
        if (result == 0) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    public byte[] getAuthCode() {
        return authCode;
    }

    public void setAuthCode(byte[] authCode) {
        this.authCode = authCode;
    }

    public String getAuthCodeStr() {
        return authCodeStr;
    }

    public void setAuthCodeStr(String authCodeStr) {
        this.authCodeStr = authCodeStr;
    }

    public String getConnectedDeviceAddress() {
        return connectedDeviceAddress;
    }

    public void setConnectedDeviceAddress(String connectedDeviceAddress) {
        this.connectedDeviceAddress = connectedDeviceAddress;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResult() {
        return result;
    }

    public String getMacAddress() {
        if (address != null) {
            // A Byte argument to %02X prints as two unsigned hex digits, so -1 becomes FF. An
            // address shorter than six bytes throws ArrayIndexOutOfBoundsException.
            return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                    address[0], address[1], address[2], address[3], address[4],
                    address[5]);
        } else {
            return "";
        }
    }

    public String getResultDesc() {
        String result = "鉴权失败";
        switch (this.result) {
            case 0x00:
                result = "鉴权成功";
                break;
            case 0x01:
                result = "鉴权失败";
                break;
            case 0x02:
                result = "EDR连接已存在";
                break;
            case 0x03:
                result = "BLE连接已存在";
                break;
            // Codes above 3 keep the failure text set at the start.
            default:
                break;
        }
        return result;
    }
}
