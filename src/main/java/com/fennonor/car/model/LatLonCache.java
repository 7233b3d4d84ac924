/*
 * A Realm-stored cache entry, keyed by a string id, that maps a latitude and longitude pair (both
 * held as strings) to an address text.
 */
package com.fennonor.car.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 已查询过的经纬度缓存
 */

public class LatLonCache extends RealmObject {
    @PrimaryKey
    private String id;
    private String lat;
    private String lon;
    private String address;

    /**
     * Realm needs a public no-argument constructor to build the objects it manages.
     */
    public LatLonCache() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
