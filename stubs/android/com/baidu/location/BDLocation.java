/*
 * Stand-in for the Baidu location SDK, which Maven Central does not serve: one reported location: latitude and
 * longitude in the coordinate system asked for, accuracy radius in metres and the city, which
 * the device's location gives none of (null).
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;

    BDLocation(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCity() {
        return null;
    }
}
