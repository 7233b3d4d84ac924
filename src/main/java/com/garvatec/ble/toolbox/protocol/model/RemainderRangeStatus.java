package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Whether the remaining range is shown (code 15): 0 off, 1 on.
 */
public class RemainderRangeStatus {

    @RkField(position = 0, length = 1)
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
