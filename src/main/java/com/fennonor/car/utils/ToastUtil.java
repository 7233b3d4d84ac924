/*
 * Builds a short SuperToast on the application context and, for the TOP position, moves it near
 * the top edge before showing it; a null context shows nothing.
 */
package com.fennonor.car.utils;

import android.content.Context;
import android.view.Gravity;

import com.github.johnpersano.supertoasts.SuperToast;

/**
 * Short information toasts (SuperToast) shown at a given place on the screen.
 */
public class ToastUtil {

    public enum Position {
        TOP
    }

    public static void showInfoToast(Context context, String msg, Position position) {
        if (context == null) {
            return;
        }
        SuperToast toast = SuperToast.create(context.getApplicationContext(), msg, SuperToast.Duration.SHORT);
        if (position == Position.TOP) {
            // The distance from the top edge is 72dp, truncated to whole pixels, so 108 px at
            // density 1.5.
            int offset = (int) (72 * context.getResources().getDisplayMetrics().density);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
        }
        toast.show();
    }
}
