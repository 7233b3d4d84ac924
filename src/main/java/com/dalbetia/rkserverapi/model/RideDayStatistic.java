/*
 * Holds one day's ride totals for miles, time, average speed and power, all as strings.
 * RideDayStatisticDB stores the first three under the same names plus a userId, but it has no
 * power field, so copying from this class to it drops dayTotalPower.
 */
package com.dalbetia.rkserverapi.model;

public class RideDayStatistic {

    private String dayTotalMiles;
    private String dayTotalTime;
    private String dayAverageSpeed;
    private String dayTotalPower;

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

    public String getDayTotalPower() {
        return dayTotalPower;
    }

    public void setDayTotalPower(String dayTotalPower) {
        this.dayTotalPower = dayTotalPower;
    }
}
