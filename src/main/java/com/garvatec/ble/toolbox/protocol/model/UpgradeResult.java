/*
 * Decodes a reply of at least three bytes: command from byte 0 and result from byte 2. The length
 * byte at 1 is skipped, since no field maps it.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Reply to an upgrade step: [cmd][length][result], result 0 meaning done.
 */
public class UpgradeResult {

    @RkField(position = 0, length = 1)
    private int command;

    @RkField(position = 2, length = 1)
    private int result;

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
