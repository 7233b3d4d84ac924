package com.garvatec.ble.toolbox.protocol;

/**
 * The GATT service of the vehicle controller and its characteristics. The spelling here (lower
 * case) is the one responses are matched against.
 */
public class CGGattAttributes {

    public static final String SERVICE_SPIRIT_SYNC_DATA = "0000ff00-0000-1000-8000-00805f9b34fb";
    /** Vehicle status, read. */
    public static final String SPIRIT_SYNCDATA = "0000ff01-0000-1000-8000-00805f9b34fb";
    /** Faults: a read is answered by a notification. */
    public static final String SPIRIT_FAULTDATA = "0000ff02-0000-1000-8000-00805f9b34fb";
    /** Parameter get/set frames, answered by a notification. */
    public static final String SPIRIT_WRT_PARAM = "0000ff03-0000-1000-8000-00805f9b34fb";
    /** Parameter results, notified. */
    public static final String SPIRIT_PARAM_RST = "0000ff04-0000-1000-8000-00805f9b34fb";
    /** Key commands (lock, unlock, find, seat box, power), answered by a notification. */
    public static final String SPIRIT_KEYFUNC = "0000ff05-0000-1000-8000-00805f9b34fb";
    /** Upgrade control frames, answered by a notification. */
    public static final String SPIRIT_UEUPGRADE = "0000ff06-0000-1000-8000-00805f9b34fb";
    /** Upgrade data frames, acknowledged by the write. */
    public static final String SPIRIT_UEUPGRADE_DATA = "0000ff07-0000-1000-8000-00805f9b34fb";
    /** Auth code write, answered by a notification of the AuthResult. */
    public static final String SPIRIT_AUTH_CODE = "0000ff08-0000-1000-8000-00805f9b34fb";
}
