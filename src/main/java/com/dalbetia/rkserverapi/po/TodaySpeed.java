/*
 * One point of the day's speed chart, a speed value with its time, both stored as strings exactly
 * as received.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class TodaySpeed extends RealmObject {

    private String speed;
    private String time;

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
