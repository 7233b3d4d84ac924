/*
 * Encodes the package index as two big-endian bytes, so it must lie in 0 to 65535. For example,
 * index 300 goes out as 01 2C.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * End of an upgrade package.
 */
public class UpgradeEndPackage {

    @RkField(position = 0, length = 2)
    private int packageIndex;

    public int getPackageIndex() {
        return packageIndex;
    }

    public void setPackageIndex(int packageIndex) {
        this.packageIndex = packageIndex;
    }
}
