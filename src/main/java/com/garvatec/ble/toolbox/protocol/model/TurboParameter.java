/*
 * Maps a three-byte frame: turboEnable in byte 0 and turboCurrent as a big-endian word in bytes
 * 1–2, both unsigned. For example, bytes 01 01 F4 give enable 1 and current 500.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Turbo parameters (code 20).
 */
public class TurboParameter {

    @RkField(position = 0, length = 1)
    private int turboEnable;

    @RkField(position = 1, length = 2)
    private int turboCurrent;

    public int getTurboEnable() {
        return turboEnable;
    }

    public void setTurboEnable(int turboEnable) {
        this.turboEnable = turboEnable;
    }

    public int getTurboCurrent() {
        return turboCurrent;
    }

    public void setTurboCurrent(int turboCurrent) {
        this.turboCurrent = turboCurrent;
    }
}
