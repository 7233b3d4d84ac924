package com.garvatec.ble;

import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;

/**
 * Packs settings whose bits share one byte.
 */
public class BitConvert {

    /** One byte: bit 0 the call prompt, bit 1 the message prompt. */
    public static byte[] convertCallAndMsgParameter(CallAndMsgParameter parameter) {
        return new byte[]{(byte) ((parameter.getCallPrompt() & 1) | (parameter.getMsgPrompt() & 1) << 1)};
    }
}
