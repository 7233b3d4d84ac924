package com.fennonor.car.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Chooses the colour of the status bar icons: dark icons for a light status bar, light icons for
 * a dark one (Android 6 and later; earlier versions keep light icons).
 */
public class StatusBarModeUtils {

    /**
     * Dark status bar icons when dark is true, else light ones; the rest of the window's system UI
     * flags are kept.
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * The same choice for a screen drawn under a transparent status bar: the layout also extends
     * behind the status bar.
     */
    public static void setStatusMode(Activity activity, boolean dark) {
        if (activity == null) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setStatusBarMode(activity, dark);
    }
}
