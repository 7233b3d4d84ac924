package com.garvatec.ble.toolbox.protocol.model;


/**
 * Whether the vehicle prompts for an incoming call and for a message (0 off, 1 on); BitConvert
 * packs both into one byte.
 */
public class CallAndMsgParameter {

    private int callPrompt;

    private int msgPrompt;

    public int getCallPrompt() {
        return callPrompt;
    }

    public void setCallPrompt(int callPrompt) {
        this.callPrompt = callPrompt;
    }

    public int getMsgPrompt() {
        return msgPrompt;
    }

    public void setMsgPrompt(int msgPrompt) {
        this.msgPrompt = msgPrompt;
    }
}
