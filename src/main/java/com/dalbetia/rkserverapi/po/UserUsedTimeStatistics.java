/*
 * Realm-stored holder of one user's model UsedTimeStatistics entries, in list order. Like the
 * other per-user statistics holders, its m-prefixed field yields the accessors
 * getmUsedTimeStatistics and setmUsedTimeStatistics.
 */
package com.dalbetia.rkserverapi.po;

import com.dalbetia.rkserverapi.model.UsedTimeStatistics;
import io.realm.RealmList;
import io.realm.RealmObject;

public class UserUsedTimeStatistics extends RealmObject {

    private String userId;
    private RealmList<UsedTimeStatistics> mUsedTimeStatistics;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RealmList<UsedTimeStatistics> getmUsedTimeStatistics() {
        return mUsedTimeStatistics;
    }

    public void setmUsedTimeStatistics(RealmList<UsedTimeStatistics> mUsedTimeStatistics) {
        this.mUsedTimeStatistics = mUsedTimeStatistics;
    }
}
