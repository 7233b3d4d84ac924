/*
 * Persists one time and totalTime pair through Realm. Both are strings, so totals must be parsed
 * before they can be added.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

public class UsedTimeStatistics extends RealmObject {

    private String time;
    private String totalTime;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
