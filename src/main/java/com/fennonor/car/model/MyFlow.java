/*
 * Holds two boolean flags and makes them Parcelable. One flag says whether a deposit has been paid
 * and the other whether a recharge threshold has been reached.
 */
package com.fennonor.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MyFlow implements android.os.Parcelable {
    public static final String TAG = MyFlow.class.getSimpleName();

    private boolean payDeposit;//缴纳押金
    private boolean recharge;//是否达到充值额度

    public boolean isPayDeposit() {
        return payDeposit;
    }

    public void setPayDeposit(boolean payDeposit) {
        this.payDeposit = payDeposit;
    }

    public boolean isRecharge() {
        return recharge;
    }

    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }

    public MyFlow() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as one byte: 1 for true and 0 for false.
        dest.writeByte(this.payDeposit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recharge ? (byte) 1 : (byte) 0);
    }

    protected MyFlow(Parcel in) {
        // Reads the bytes in the order they were written, payDeposit first. Any nonzero byte
        // counts as true, so byte 1 gives true and byte 0 gives false.
        this.payDeposit = in.readByte() != 0;
        this.recharge = in.readByte() != 0;
    }

    public static final Creator<MyFlow> CREATOR = new Creator<MyFlow>() {
        @Override
        public MyFlow createFromParcel(Parcel source) {
            return new MyFlow(source);
        }

        @Override
        public MyFlow[] newArray(int size) {
            return new MyFlow[size];
        }
    };
}
