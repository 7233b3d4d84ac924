/*
 * Holds one string, the time of the last report exactly as given, with a getter and a setter.
 */
package com.dalbetia.rkserverapi.model;

public class CurrentCarStatus {

    private String lastReportTime;

    public String getLastReportTime() {
        return lastReportTime;
    }

    public void setLastReportTime(String lastReportTime) {
        this.lastReportTime = lastReportTime;
    }
}
