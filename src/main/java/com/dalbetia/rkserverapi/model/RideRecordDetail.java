/*
 * Persists one coordinate point through Realm as two doubles. Each is 0.0 until set and has no
 * range check.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

public class RideRecordDetail extends RealmObject {

    private double lat;
    private double lon;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
