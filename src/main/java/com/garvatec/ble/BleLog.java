/*
 * One static switch gates both the library's own d/e messages under a fixed tag and, through
 * setDEBUG, RxAndroidBle's log level.
 */
package com.garvatec.ble;

import android.util.Log;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.internal.RxBleLog;

/**
 * The library's log, and RxAndroidBle's, written only while DEBUG is on.
 */
public class BleLog {

    private static final String TAG = "RkBle";
    /**
     * Stays off until setDEBUG(true) is called; being static, it holds for every caller in the
     * process.
     */
    private static boolean DEBUG = false;

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
        RxBleClient.setLogLevel(debug ? RxBleLog.DEBUG : RxBleLog.NONE);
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
