/*
 * Builds the byte payloads for IMEI-based device commands. The IMEI is BCD-packed into a fixed
 * 10-byte block, which the GPS-status payload then wraps.
 */
package com.garvatec.upgrade.utils;

import com.garvatec.ble.RK4102BleParamUtils;

public class ParamUtils {
	/**
	 * IMEI byte化 (10byte)
	 * 
	 * @param imei
	 * @return
	 */
	public static byte[] getImeiBytes(String imei) {
		byte[] bcd = BCDDecode.str2Bcd(imei);
		byte[] imeiBytes = new byte[10];
		imeiBytes[0] = (byte) 0x00;
		imeiBytes[1] = (byte) 0x00;
		for (int i = 0; i < bcd.length; i++) {
			imeiBytes[i + 2] = bcd[i];
		}
		return imeiBytes;
	}
	
	
	/**
	 * 修改、查询 定位状态
	 * @param imei IMEI
	 * @param gpsEnable 定位状态
	 * @return [定位状态]+[IMEI]+[保留,0x01]
	 */
	public static byte[] getGpsStatusParamsBytes(String imei,boolean gpsEnable){
		
		//定位状态
		byte[] gps=new byte[1];
		gps[0]=(byte)RK4102BleParamUtils.changeBoolean2Int(gpsEnable);
		
		//IMEI的Byte
		byte[] imeiByte=getImeiBytes(imei);
		
		//保留
		byte[] willRemain=new byte[1];
		willRemain[0]=(byte)0x01;
		
		byte[] bytes=new byte[gps.length+imeiByte.length+willRemain.length];
		
		for(int i=0;i<gps.length;i++)
			bytes[i]=gps[i];
		
		for(int i=0;i<imeiByte.length;i++)
			bytes[gps.length+i]=imeiByte[i];
		
		for(int i=0;i<willRemain.length;i++)
			bytes[gps.length+imeiByte.length+i]=willRemain[i];
		
		return bytes;
	}
}
