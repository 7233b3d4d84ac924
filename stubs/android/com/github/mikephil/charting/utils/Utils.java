/*
 * Small working replacement for MPAndroidChart, which Maven Central does not serve: the Android version the chart runs
 * on.
 */
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
