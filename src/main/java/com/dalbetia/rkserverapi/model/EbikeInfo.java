/*
 * Wraps a single integer rental flag, which reads as 0 until set.
 */
package com.dalbetia.rkserverapi.model;

public class EbikeInfo {

    private int rentalFlag;

    public int getRentalFlag() {
        return rentalFlag;
    }

    public void setRentalFlag(int rentalFlag) {
        this.rentalFlag = rentalFlag;
    }
}
