/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: the map's gesture switches. The
 * stand-in map is flat and has no tilt (overlooking) gesture to switch.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean overlookingGesturesEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
