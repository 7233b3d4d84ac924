/*
 * Computes MD5 digests and formats them as lowercase hex. A file is read fully into memory and
 * hashed, then the 16 digest bytes become 32 hex characters.
 */
package com.garvatec.upgrade.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 校验和工具
 */
public class MD5 {
	static char hexdigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
			'9', 'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * 获取指定文件的MD5 返回空，则认为失败
	 * 
	 * @param file
	 * @return
	 */
	public static String getMD5(File file) {
		FileInputStream fis = null;
		byte[] datas = null;
		try {
			datas = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			byte[] tmp = new byte[1024];
			int n, offset = 0;
			while ((n = fis.read(tmp)) != -1) {
				for (int i = 0; i < n; i++) {
					datas[offset + i] = tmp[i];
				}
				offset += n;
			}
			return byteToHexString(getMD5(datas));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 计算出MD5数组，返回16个长度的数组
	 */
	public static byte[] getMD5(byte[] bs) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(bs, 0, bs.length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把16位的byte数组转化为32位的16进制字符串
	 */
	private static String byteToHexString(byte[] bytes) {
		char[] result = new char[32];
		int k = 0;
		for (int i = 0; i < 16; i++) {
			byte byte0 = bytes[i];
			result[k++] = hexdigits[byte0 >>> 4 & 0xf];
			result[k++] = hexdigits[byte0 & 0xf];
		}
		return new String(result);
	}

}
