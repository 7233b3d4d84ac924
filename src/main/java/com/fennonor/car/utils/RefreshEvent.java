package com.fennonor.car.utils;

import android.support.annotation.NonNull;
import android.widget.TextView;

import com.fennonor.car.model.DrivingRecord;

/**
 * One address look-up for the ride list: the coordinates of a ride's start (type 1) or end
 * (type 2), the row's text view and its record, which both receive the address.
 */
public class RefreshEvent implements Comparable<RefreshEvent> {

    private int type;
    private String lat;
    private String lon;
    private TextView tv;
    private DrivingRecord item;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public TextView getTv() {
        return tv;
    }

    public void setTv(TextView tv) {
        this.tv = tv;
    }

    public DrivingRecord getItem() {
        return item;
    }

    public void setItem(DrivingRecord item) {
        this.item = item;
    }

    /**
     * All look-ups have the same priority, so the queue hands them out in the order they came.
     */
    @Override
    public int compareTo(@NonNull RefreshEvent other) {
        return 0;
    }
}
