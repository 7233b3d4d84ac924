package com.fennonor.car.utils;

import java.util.Locale;

public class CHexConver {
    private static final char[] mChars = "0123456789ABCDEF".toCharArray();

    /**
     * Convert 16jinzhi string to array of the corresponding bytes.
     *
     * @param str hexadecimal string.
     * @return array of the corresponding bytes.
     */
    public static byte[] hexStr2Bytes(String str) {
        // Spaces are removed and case is normalised, so "0a 1B" gives {0x0A, 0x1B}. An odd
        // trailing character is dropped, and a non-hex character throws NumberFormatException.
        String hexString = str.trim().replace(" ", "").toUpperCase(Locale.US);
        int len = hexString.length() / 2;
        byte[] ret = new byte[len];

        for (int i = 0; i < len; ++i) {
            String tmpStr = "0x" + hexString.substring(2 * i, 2 * i + 1) + hexString.substring(2 * i + 1, 2 * i + 2);
            Integer res = Integer.decode(tmpStr);
            // The mask keeps the low 8 bits, so "FF" decodes to 255 and is stored as -1.
            ret[i] = (byte)(res & 0xff);
        }

        return ret;
    }

    /**
     * Convert array of the corresponding bytes to 16jinzhi string.
     *
     * @param bytes array of bytes.
     * @param end index of the array bytes.
     * @return hexadecimal string.
     */
    public static String byte2HexStr(byte[] bytes, int end) {

        StringBuilder sb = new StringBuilder();
        // Only the first end bytes are written, as two uppercase characters each. An end larger
        // than the array throws.
        for (int i = 0; i < end; i++) {
            sb.append(mChars[(bytes[i] & 0xFF) >> 4]);
            sb.append(mChars[bytes[i] & 0x0F]);
        }

        return sb.toString().trim().toUpperCase(Locale.US);
    }
}
