/*
 * A two-byte custCode at offset 0 followed by a one-byte autoLockTime at offset 2, three bytes in
 * all; values are stored without any range check.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Customer parameters (code 23).
 */
public class CustParameter {

    @RkField(position = 0, length = 2)
    private int custCode;

    @RkField(position = 2, length = 1)
    private int autoLockTime;

    public int getCustCode() {
        return custCode;
    }

    public void setCustCode(int custCode) {
        this.custCode = custCode;
    }

    public int getAutoLockTime() {
        return autoLockTime;
    }

    public void setAutoLockTime(int autoLockTime) {
        this.autoLockTime = autoLockTime;
    }
}
