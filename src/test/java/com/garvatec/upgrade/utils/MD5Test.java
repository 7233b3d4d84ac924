/*
 * Checks that the MD5 of a file's content comes back as 32 lower-case hex characters and that the
 * byte-array form gives the 16-byte raw digest.
 */
package com.garvatec.upgrade.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MD5Test {

    @Test
    public void fileDigestIsLowerCaseHex() throws Exception {
        File file = File.createTempFile("md5", ".bin");
        file.deleteOnExit();
        Files.write(file.toPath(), "abc".getBytes("US-ASCII"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5(file));
        assertEquals(16, MD5.getMD5("abc".getBytes("US-ASCII")).length);
    }
}
