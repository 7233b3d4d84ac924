package com.garvatec.ble;

/**
 * Bytes that came back for a request: from the characteristic {@code uuid}, as a write echo
 * ({@link #WRITE}), a read result ({@link #READ}) or a notification ({@link #NOTIFICATION}).
 */
public class BleResponse {

    public static final int WRITE = 0;
    public static final int READ = 1;
    public static final int NOTIFICATION = 2;

    public final String uuid;
    public final int dataValue;
    public final byte[] data;

    public BleResponse(String uuid, int dataValue, byte[] data) {
        this.uuid = uuid;
        this.dataValue = dataValue;
        this.data = data;
    }
}
