/*
 * Persists one discount through Realm as a long id, a remark, and an enableAmount kept as a float.
 * A float holds about seven significant digits, so large or finely split amounts may round.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class DiscountBean extends RealmObject {

    private long id;
    private String remark;
    private float enableAmount;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public float getEnableAmount() {
        return enableAmount;
    }

    public void setEnableAmount(float enableAmount) {
        this.enableAmount = enableAmount;
    }
}
