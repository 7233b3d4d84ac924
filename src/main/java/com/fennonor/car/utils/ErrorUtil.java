package com.fennonor.car.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Details of the running app for the crash report.
 */
public class ErrorUtil {

    private final Context context;

    public ErrorUtil(Context context) {
        this.context = context;
    }

    /**
     * The app's version name, or "" when the package cannot be read.
     */
    public String getVersionName() {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
