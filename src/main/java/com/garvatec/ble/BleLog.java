package com.garvatec.ble;

import android.util.Log;

/**
 * The library's log, written only while DEBUG is on.
 */
public class BleLog {

    private static final String TAG = "RkBle";
    private static boolean DEBUG = false;

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void d(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void e(String message, Throwable e) {
        if (DEBUG) {
            Log.e(TAG, message, e);
        }
    }
}
