/*
 * Checks that hex text with spaces and lower case turns into bytes and back, and that merging byte
 * arrays keeps the first array's bytes first.
 */
package com.fennonor.car.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CHexConverTest {

    @Test
    public void hexStringAndBytesConvertBothWays() {
        byte[] bytes = CHexConver.hexStr2Bytes(" 0a 1B ff");
        assertArrayEquals(new byte[]{0x0A, 0x1B, (byte) 0xFF}, bytes);
        // Only the first 2 bytes are written, as upper-case hex with no spaces.
        assertEquals("0A1B", CHexConver.byte2HexStr(bytes, 2));
    }

    @Test
    public void mergedBytesKeepTheirOrder() {
        assertArrayEquals(new byte[]{1, 2, 3}, ByteConvert.byteMerger(new byte[]{1}, new byte[]{2, 3}));
    }
}
