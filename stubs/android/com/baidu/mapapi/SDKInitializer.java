/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: the SDK's start-up call.
 * The stand-in map needs no key or native engine, so this only keeps the application context.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }
}
