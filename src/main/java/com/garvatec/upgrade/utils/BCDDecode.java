/*
 * Converts between digit strings and packed BCD bytes and formats IMEI values. str2Bcd packs two
 * characters per byte, high nibble first. bcd2Str reads each byte low nibble first. For example,
 * str2Bcd("123") pads to "0123" and gives 0x01 0x23, which bcd2Str turns into "1032".
 */
package com.garvatec.upgrade.utils;

import com.garvatec.ble.HexString;

public class BCDDecode {

	/**
	 * Demo: 15 digits pad to 16 and give 8 bytes. Copying them after two zero bytes fills a
	 * 10-byte array, the same layout that getImeiBytes builds.
	 */
	public static void main(String[] args) {
		byte[] bcd = str2Bcd("128938493939293");
		byte[] padded = new byte[10];
		padded[0] = (byte) 0x00;
		padded[1] = (byte) 0x00;
		for (int i = 0; i < bcd.length; i++) {
			padded[i + 2] = bcd[i];
		}
		System.out.println(bcd.length + " " + HexString.bytesToHex(bcd));
		System.out.println(BCDDecode.bcd2Str(bcd));

		System.out.println("------------------------------------------");

		System.out.println(padded.length + " " + HexString.bytesToHex(padded));
		System.out.println(BCDDecode.bcd2Str(padded));
	}

	/**
	 * Output has two digits per byte, low nibble first; each nibble is appended as a decimal
	 * number.
	 */
	public static String bcd2Str(byte[] bytes) {
		StringBuffer temp = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			temp.append((byte) (bytes[i] & 0x0f));
			temp.append((byte) ((bytes[i] & 0xf0) >>> 4));
		}
		return temp.toString();
	}

	/**
	 * Odd-length input gets a leading "0". Letters a to z and A to Z map from 10 upward, so "ab"
	 * gives 0xAB.
	 */
	public static byte[] str2Bcd(String asc) {
		int len = asc.length();
		int mod = len % 2;
		if (mod != 0) {
			asc = "0" + asc;
			len = asc.length();
		}

		byte asciiBytes[] = new byte[len];
		if (len >= 2) {
			len = len / 2;
		}

		byte bcdBytes[] = new byte[len];
		asciiBytes = asc.getBytes();
		int high, low;

		for (int p = 0; p < asc.length() / 2; p++) {
			if ((asciiBytes[2 * p] >= '0') && (asciiBytes[2 * p] <= '9')) {
				high = asciiBytes[2 * p] - '0';
			} else if ((asciiBytes[2 * p] >= 'a') && (asciiBytes[2 * p] <= 'z')) {
				high = asciiBytes[2 * p] - 'a' + 10;
			} else {
				high = asciiBytes[2 * p] - 'A' + 10;
			}

			if ((asciiBytes[2 * p + 1] >= '0') && (asciiBytes[2 * p + 1] <= '9')) {
				low = asciiBytes[2 * p + 1] - '0';
			} else if ((asciiBytes[2 * p + 1] >= 'a') && (asciiBytes[2 * p + 1] <= 'z')) {
				low = asciiBytes[2 * p + 1] - 'a' + 10;
			} else {
				low = asciiBytes[2 * p + 1] - 'A' + 10;
			}

			int value = (high << 4) + low;
			byte bcdByte = (byte) value;
			bcdBytes[p] = bcdByte;
		}
		return bcdBytes;
	}

	/**
	 * IMEI 格式化
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bcdIMEIToString(byte[] bytes) {
		String tmp = bcd2Str(bytes);
		if (tmp.length() > 15) {
			return tmp.substring(0, 15);
		}
		return tmp;
	}
}
