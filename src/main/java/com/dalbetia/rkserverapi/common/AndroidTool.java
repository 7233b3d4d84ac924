/*
 * Reads the versionCode of the installed app for the context's own package from the
 * PackageManager.
 */
package com.dalbetia.rkserverapi.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidTool {

    /**
     * versionCode of the installed app.
     */
    public static int getCurrentAppVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Flag 0 asks for no extra package data. NameNotFoundException is passed on to the caller.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }
}
