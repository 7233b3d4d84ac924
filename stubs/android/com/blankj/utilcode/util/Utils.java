/*
 * Small working replacement for blankj utilcode (served only with androidx, under other names):
 * keeps the application context for the utilities.
 */
package com.blankj.utilcode.util;

import android.content.Context;

public final class Utils {
    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }
}
