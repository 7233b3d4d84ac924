/*
 * Persists per-unit state through Realm: a serial, a creation Date and a newAdd flag.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import java.util.Date;

public class NewAddedUeDb extends RealmObject {

    /**
     * ueSn is the primary key, so each serial maps to one row. copyToRealm rejects a duplicate
     * with an exception, while copyToRealmOrUpdate overwrites the existing row.
     */
    @PrimaryKey
    private String ueSn;
    private Date createTime;
    private boolean newAdd;

    public String getUeSn() {
        return ueSn;
    }

    public void setUeSn(String ueSn) {
        this.ueSn = ueSn;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public boolean isNewAdd() {
        return newAdd;
    }

    public void setNewAdd(boolean newAdd) {
        this.newAdd = newAdd;
    }
}
