package com.fennonor.car.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Pads the text on the left with the pad text, repeated and cut as needed, to the given size:
     * leftPad("7", 2, "0") gives "07". Longer text is returned unchanged.
     */
    public static String leftPad(String str, int size, String pad) {
        if (str == null) {
            return null;
        }
        if (pad == null || pad.isEmpty()) {
            pad = " ";
        }
        int padLength = size - str.length();
        if (padLength <= 0) {
            return str;
        }
        StringBuilder builder = new StringBuilder(size);
        while (builder.length() < padLength) {
            builder.append(pad);
        }
        builder.setLength(padLength);
        return builder.append(str).toString();
    }
}
