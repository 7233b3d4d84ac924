/*
 * Stores one string under a fixed key in a private SharedPreferences file and reads it back.
 */
package com.fennonor.car.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the serial number of the vehicle the user last selected ("" when none).
 */
public class UePreferenceUtils {

    private static final String PREF_NAME = "ue_preference";
    private static final String KEY_SELECTED_UE_SN = "SELECTED_UE_SN";

    public static void saveSelectedUeSn(Context context, String ueSn) {
        // apply() writes to disk in the background; a read made right after already sees the new
        // value.
        prefs(context).edit().putString(KEY_SELECTED_UE_SN, ueSn).apply();
    }

    public static String getSelectedUeSn(Context context) {
        return prefs(context).getString(KEY_SELECTED_UE_SN, "");
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means the same file is opened whichever activity
        // or service calls.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
