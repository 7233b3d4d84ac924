/*
 * Realm-stored link from a userId to a single RideStatistics object: a one-to-one reference rather
 * than a list, and null until setRideStatistics is called.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class UserRideStatistics extends RealmObject {

    private String userId;
    private RideStatistics rideStatistics;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RideStatistics getRideStatistics() {
        return rideStatistics;
    }

    public void setRideStatistics(RideStatistics rideStatistics) {
        this.rideStatistics = rideStatistics;
    }
}
