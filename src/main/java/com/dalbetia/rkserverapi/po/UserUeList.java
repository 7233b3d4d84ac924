/*
 * Realm-stored list of one user's devices as model UeInfo objects, keyed by userId. It holds
 * UeInfo objects, not the separate per-device UeInfoDb class.
 */
package com.dalbetia.rkserverapi.po;

import com.dalbetia.rkserverapi.model.UeInfo;
import io.realm.RealmList;
import io.realm.RealmObject;

public class UserUeList extends RealmObject {

    private String userId;
    private RealmList<UeInfo> ueInfoList;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RealmList<UeInfo> getUeInfoList() {
        return ueInfoList;
    }

    public void setUeInfoList(RealmList<UeInfo> ueInfoList) {
        this.ueInfoList = ueInfoList;
    }
}
