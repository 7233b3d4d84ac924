/*
 * Describes a rectangular map area by two corners, south-west and north-east, with a flag saying
 * whether the area should be shown. The setters store values as given; nothing checks that the
 * south-west corner lies below and left of the north-east one.
 */
package com.fennonor.car.model;

/**
 * A map area given by its south-west (left bottom) and north-east (right top) corners; shown only
 * when enabled.
 */
public class CurrentBound {

    /**
     * False by default, so a fresh instance stays off until setEnable(true).
     */
    private boolean enable;
    private double leftBottomLat;
    private double leftBottomLng;
    private double rightTopLat;
    private double rightTopLng;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public double getLeftBottomLat() {
        return leftBottomLat;
    }

    public void setLeftBottomLat(double leftBottomLat) {
        this.leftBottomLat = leftBottomLat;
    }

    public double getLeftBottomLng() {
        return leftBottomLng;
    }

    public void setLeftBottomLng(double leftBottomLng) {
        this.leftBottomLng = leftBottomLng;
    }

    public double getRightTopLat() {
        return rightTopLat;
    }

    public void setRightTopLat(double rightTopLat) {
        this.rightTopLat = rightTopLat;
    }

    public double getRightTopLng() {
        return rightTopLng;
    }

    public void setRightTopLng(double rightTopLng) {
        this.rightTopLng = rightTopLng;
    }
}
