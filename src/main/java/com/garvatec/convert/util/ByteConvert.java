package com.garvatec.convert.util;

/**
 * Big-endian conversions between numbers and bytes, the byte order of every frame.
 */
public class ByteConvert {

    /** The four bytes of an int, high byte first. */
    public static byte[] intToBytes(int value) {
        return longToBytes(value, 4);
    }

    /** The low {@code length} bytes of a value, high byte first. */
    public static byte[] longToBytes(long value, int length) {
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>>= 8;
        }
        return bytes;
    }

    /** {@code length} bytes from {@code offset}, high byte first, read unsigned. */
    public static long bytesToLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
