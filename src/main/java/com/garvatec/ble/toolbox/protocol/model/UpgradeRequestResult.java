/*
 * Decodes a reply of at least five bytes: command from byte 0, result from byte 2 and
 * maxFrameLength from bytes 3–4, big-endian. Byte 1 holds the length, which no field maps, so it
 * is skipped. A shorter frame makes bytes2entity throw, because maxFrameLength reaches byte 4.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * Reply to an upgrade request: [cmd][length][result][longest frame], result 0 meaning accepted.
 */
public class UpgradeRequestResult {

    @RkField(position = 0, length = 1)
    private int command;

    @RkField(position = 2, length = 1)
    private int result;

    @RkField(position = 3, length = 2)
    private int maxFrameLength;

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

    public int getMaxFrameLength() {
        return maxFrameLength;
    }

    public void setMaxFrameLength(int maxFrameLength) {
        this.maxFrameLength = maxFrameLength;
    }
}
