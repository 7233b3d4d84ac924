/*
 * Persists one day's ride totals through Realm with a userId string, keeping miles, time and
 * average speed as strings. It mirrors RideDayStatistic, except that it adds userId and has no
 * dayTotalPower, so this class does not keep power. Nothing here enforces one row per user and
 * day.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class RideDayStatisticDB extends RealmObject {

    private String userId;
    private String dayTotalMiles;
    private String dayTotalTime;
    private String dayAverageSpeed;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDayTotalMiles() {
        return dayTotalMiles;
    }

    public void setDayTotalMiles(String dayTotalMiles) {
        this.dayTotalMiles = dayTotalMiles;
    }

    public String getDayTotalTime() {
        return dayTotalTime;
    }

    public void setDayTotalTime(String dayTotalTime) {
        this.dayTotalTime = dayTotalTime;
    }

    public String getDayAverageSpeed() {
        return dayAverageSpeed;
    }

    public void setDayAverageSpeed(String dayAverageSpeed) {
        this.dayAverageSpeed = dayAverageSpeed;
    }
}
