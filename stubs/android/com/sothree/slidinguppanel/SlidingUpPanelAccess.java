/*
 * Access helper for the served SlidingUpPanel 3.3.1, whose smoothSlideTo(float, int) is
 * package-private: it lies in the library's package, so it can call it for the app's fragments.
 */
package com.sothree.slidinguppanel;

public final class SlidingUpPanelAccess {
    public static boolean smoothSlideTo(SlidingUpPanelLayout layout, float slideOffset, int velocity) {
        return layout.smoothSlideTo(slideOffset, velocity);
    }
}
