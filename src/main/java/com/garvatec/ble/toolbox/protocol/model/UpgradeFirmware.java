/*
 * Encodes a five-byte frame: firmwareType in byte 0, then fileSize as four big-endian bytes. A
 * 4-byte int gets no range check, so any int value is written as its two's-complement bytes.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Upgrade request: the firmware type and the file size in bytes.
 */
public class UpgradeFirmware {

    @RkField(position = 0, length = 1)
    private int firmwareType;

    @RkField(position = 1, length = 4)
    private int fileSize;

    public int getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(int firmwareType) {
        this.firmwareType = firmwareType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
