/*
 * Concatenates two byte arrays into a new array with byte1 first; lengths 2 and 3 give 5.
 */
package com.fennonor.car.utils;

public class ByteConvert {

	
	public static byte[] byteMerger(byte[] byte1, byte[] byte2){

	    byte[] byte3 = new byte[byte1.length + byte2.length];
	    System.arraycopy(byte1, 0, byte3, 0, byte1.length);
	    System.arraycopy(byte2, 0, byte3, byte1.length, byte2.length);
	    return byte3;
	}
}
