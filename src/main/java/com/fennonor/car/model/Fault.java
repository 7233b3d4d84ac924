/*
 * Pairs a name with an int fault state and makes the pair Parcelable so it can be passed between
 * Android components. The state is meant to hold one of the three constants below.
 */
package com.fennonor.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Fault implements Parcelable {
    // 没有故障0/有故障1/未知2
    public static final int NO_FAULT = 0;
    public static final int HAVE_FAULT = 1;
    public static final int UN_KNOWN = 2;

    private String name;
    private int fault;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFault() {
        return fault;
    }

    /**
     * There is no range check here, so any int is stored, not only the three constants.
     */
    public void setFault(int fault) {
        this.fault = fault;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeInt(this.fault);
    }

    public Fault() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them, name first and then fault. Changing
     * one order without the other mixes up the values.
     */
    protected Fault(Parcel in) {
        this.name = in.readString();
        this.fault = in.readInt();
    }

    public static final Parcelable.Creator<Fault> CREATOR = new Parcelable.Creator<Fault>() {
        @Override
        public Fault createFromParcel(Parcel source) {
            return new Fault(source);
        }

        @Override
        public Fault[] newArray(int size) {
            return new Fault[size];
        }
    };
}
