/*
 * Holds one position as independent plain fields: nothing keeps the WGS-84 and GCJ pairs in step,
 * so setting one pair leaves the other unchanged.
 */
package com.fennonor.car.model;

/**
 * A position: the WGS-84 latitude and longitude, the GCJ fields, the accuracy radius in metres and
 * the city name.
 */
public class Gps {

    private double wgLat;
    private double wgLon;
    /**
     * Stays 0.0 unless set; PositionUtil.bd09_To_Gps84 fills only the WGS-84 pair, so its GCJ
     * fields read 0.0, a real coordinate rather than an absent one.
     */
    private double gcjLat;
    private double gcjLon;
    private float radius;
    private String city;

    public double getWgLat() {
        return wgLat;
    }

    public void setWgLat(double wgLat) {
        this.wgLat = wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    public void setWgLon(double wgLon) {
        this.wgLon = wgLon;
    }

    public double getGcjLat() {
        return gcjLat;
    }

    public void setGcjLat(double gcjLat) {
        this.gcjLat = gcjLat;
    }

    public double getGcjLon() {
        return gcjLon;
    }

    public void setGcjLon(double gcjLon) {
        this.gcjLon = gcjLon;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
