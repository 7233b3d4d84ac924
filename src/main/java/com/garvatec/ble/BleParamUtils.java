package com.garvatec.ble;

import java.util.Arrays;

/**
 * Frames of the parameter and upgrade characteristics. A parameter frame is
 * [flag: 0 get, 1 set][code][content length][content]; the device answers in the same form.
 * An upgrade control frame is [cmd][content length][content]. A key command or a single value
 * is one byte.
 */
public class BleParamUtils {

    /** One byte holding the low 8 bits of the value. */
    public static byte[] getParamsContent(int value) {
        return new byte[]{(byte) value};
    }

    /**
     * The content of a parameter frame: the bytes after the 3-byte header, as many as its length
     * byte gives and the frame holds. A frame shorter than its header has no content.
     */
    public static byte[] getParamsContent(byte[] frame) {
        if (frame == null || frame.length < 3) {
            return new byte[0];
        }
        return Arrays.copyOfRange(frame, 3, Math.min(frame.length, 3 + (frame[2] & 0xFF)));
    }

    /** A parameter frame; a null content is sent with length 0. */
    public static byte[] combinParams(int flag, int code, byte[] content) {
        return frame(new byte[]{(byte) flag, (byte) code}, content);
    }

    /** An upgrade control frame; a null content is sent with length 0. */
    public static byte[] combinParams(int cmd, byte[] content) {
        return frame(new byte[]{(byte) cmd}, content);
    }

    public static int changeBoolean2Int(boolean value) {
        return value ? 1 : 0;
    }

    private static byte[] frame(byte[] head, byte[] content) {
        int length = content == null ? 0 : content.length;
        byte[] frame = new byte[head.length + 1 + length];
        System.arraycopy(head, 0, frame, 0, head.length);
        frame[head.length] = (byte) length;
        if (length > 0) {
            System.arraycopy(content, 0, frame, head.length + 1, length);
        }
        return frame;
    }
}
