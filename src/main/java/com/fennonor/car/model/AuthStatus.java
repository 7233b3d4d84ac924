/*
 * A Realm-stored record, one per MAC address, that holds an auth code string and a failure count,
 * with plain getters and setters.
 */
package com.fennonor.car.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AuthStatus extends RealmObject {
    /**
     * Realm keeps at most one object per macAddress because it is the primary key.
     */
    @PrimaryKey
    private String macAddress;
    private String authCodeStr;
    private int failCount;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAuthCodeStr() {
        return authCodeStr;
    }

    public void setAuthCodeStr(String authCodeStr) {
        this.authCodeStr = authCodeStr;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    /**
     * The failCount field is left out of this string form.
     */
    @Override
    public String toString() {
        return "AuthStatus{" +
                "macAddress='" + macAddress + '\'' +
                ", authCodeStr='" + authCodeStr + '\'' +
                '}';
    }
}
