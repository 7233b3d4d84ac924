/*
 * Persists one time and power pair through Realm. Both are strings, so numeric use requires the
 * caller to parse them.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

public class PowerStatistics extends RealmObject {

    private String time;
    private String power;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }
}
