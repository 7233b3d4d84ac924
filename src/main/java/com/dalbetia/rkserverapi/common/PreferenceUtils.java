/*
 * Static wrappers that read and write single boolean and int values in the app's default
 * SharedPreferences, one call per value.
 */
package com.dalbetia.rkserverapi.common;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // following read sees the new value even before it is saved.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        // Reading a key stored with another type throws ClassCastException; for example,
        // getPrefInt fails on a key that setPrefBoolean wrote.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }
}
