/*
 * Carries only an end time, stored as a string with no parsing.
 */
package com.dalbetia.rkserverapi.model;

public class Order {

    private String endTime;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
