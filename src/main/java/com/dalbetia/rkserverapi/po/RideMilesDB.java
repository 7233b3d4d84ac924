/*
 * Persists one time and miles pair through Realm with the same fields as RideMilesStatistic, both
 * kept as strings.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class RideMilesDB extends RealmObject {

    private String time;
    private String miles;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }
}
