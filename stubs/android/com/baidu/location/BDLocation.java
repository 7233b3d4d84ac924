/*
 * Stand-in for the Baidu location SDK, which Maven Central does not serve: one reported location: latitude and
 * longitude in the coordinate system asked for, accuracy radius in metres and, when the address
 * was asked for, the city it lies in (e.g. "深圳市"; null outside the stand-in's table of places).
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final String city;

    BDLocation(double latitude, double longitude, float radius, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.city = city;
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
        return city;
    }
}
