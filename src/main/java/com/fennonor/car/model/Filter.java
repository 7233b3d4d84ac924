/*
 * Carries the chosen filter values as plain fields; the setters store any value without checks, so
 * a caller may put the unset markers back.
 */
package com.fennonor.car.model;

/**
 * The store-map filter chosen in EbikeFilterFragment. statusNetwork and statusFault are -1 when
 * unset, mileage and serviceTime 0.
 */
public class Filter {

    /**
     * Null until set, as nothing gives it a start value.
     */
    private String ueSn;
    private int mileage;
    private int serviceTime;
    /**
     * Begins at -1 instead of the int default 0, so a status of 0 can be told apart from no
     * choice.
     */
    private int statusNetwork = -1;
    private int statusFault = -1;

    public String getUeSn() {
        return ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(int serviceTime) {
        this.serviceTime = serviceTime;
    }

    public int getStatusNetwork() {
        return statusNetwork;
    }

    public void setStatusNetwork(int statusNetwork) {
        this.statusNetwork = statusNetwork;
    }

    public int getStatusFault() {
        return statusFault;
    }

    public void setStatusFault(int statusFault) {
        this.statusFault = statusFault;
    }
}
