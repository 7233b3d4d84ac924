/*
 * One point of the day's power chart: an electricity reading and its time, both kept as text, so
 * any numeric parsing falls to the reader.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class TodayPowers extends RealmObject {

    private String electricity;
    private String time;

    public String getElectricity() {
        return electricity;
    }

    public void setElectricity(String electricity) {
        this.electricity = electricity;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
