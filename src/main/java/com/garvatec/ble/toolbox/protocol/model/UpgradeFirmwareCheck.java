package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * MD5 of the upgrade file for the device to check.
 */
public class UpgradeFirmwareCheck {

    @RkField(position = 0, length = 16)
    private byte[] md5;

    public byte[] getMd5() {
        return md5;
    }

    public void setMd5(byte[] md5) {
        this.md5 = md5;
    }
}
