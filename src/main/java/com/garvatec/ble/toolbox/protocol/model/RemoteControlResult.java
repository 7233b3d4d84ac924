/*
 * Decodes a two-byte key-command reply through RkFieldConverter. Each byte goes into an int read
 * unsigned, so both fields run 0 to 255, and isSuccess looks only at the result byte.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Reply to a key command: [command][result], result 0 meaning done.
 */
public class RemoteControlResult {

    @RkField(position = 0, length = 1)
    private int command;

    /** 0 成功，其他失败 */
    @RkField(position = 1, length = 1)
    private int result;

    /**
     * An object never filled by bytes2entity keeps result 0, so it also reports success.
     */
    public boolean isSuccess() {
        return result == 0;
    }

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
