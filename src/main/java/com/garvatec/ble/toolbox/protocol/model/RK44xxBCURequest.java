/*
 * Maps to a one-byte frame under RkFieldConverter: type sits in byte 0 and is read unsigned, 0 to
 * 255.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Which BCU parameter set to read.
 */
public class RK44xxBCURequest {

    @RkField(position = 0, length = 1)
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
