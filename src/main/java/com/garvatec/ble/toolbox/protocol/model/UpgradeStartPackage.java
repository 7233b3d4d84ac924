/*
 * Encodes a four-byte frame of two big-endian words: the package index, then its frame count. For
 * example, index 2 with 16 frames becomes 00 02 00 10, and each value must fit 0 to 65535.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Start of an upgrade package: its index and its number of frames.
 */
public class UpgradeStartPackage {

    @RkField(position = 0, length = 2)
    private int packageIndex;

    @RkField(position = 2, length = 2)
    private int frameCount;

    public int getPackageIndex() {
        return packageIndex;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }
}
