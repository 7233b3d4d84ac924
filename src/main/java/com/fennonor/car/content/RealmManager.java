/*
 * Stores and reads cached car data in the default Realm: the latest car status, the authentication
 * status by MAC address, a location cache and per-device cache info. Each method opens its own
 * Realm instance, does its work inside one transaction and closes the instance before returning,
 * so callers hold no Realm state between calls. Queries return detached copies or null, and saves
 * insert or replace whole objects by primary key.
 */
package com.fennonor.car.content;

import com.fennonor.car.model.AuthStatus;
import com.fennonor.car.model.LatLonCache;
import com.fennonor.car.po.LatestCarStatus;
import com.fennonor.car.po.UeCacheInfo;

import io.realm.Realm;

public class RealmManager {
    //更新故障描述
    public static void updateFault(String ueSn, String faultDescription) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // findFirst takes the first row matching ueSn; when none matches, the transaction is
        // committed with no change.
        LatestCarStatus latestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", ueSn).findFirst();
        if (null != latestCarStatus) {
            latestCarStatus.setFaultDescription(faultDescription);
        }
        realm.commitTransaction();
        realm.close();
    }

    //更新故障标识
    public static void updateFaultFlag(String ueSn, int fault) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Same lookup as updateFault; only the fault flag changes, and a missing row leaves the
        // store untouched.
        LatestCarStatus latestCarStatus = realm.where(LatestCarStatus.class).equalTo("ueSn", ueSn).findFirst();
        if (null != latestCarStatus) {
            latestCarStatus.setFault(fault);
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void saveOrUpdateCurrentCarStatus(LatestCarStatus latestCarStatus) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // copyToRealmOrUpdate inserts the object or overwrites every field of the stored object
        // with the same primary key, so fields left unset in the argument replace the stored
        // values.
        realm.copyToRealmOrUpdate(latestCarStatus);
        realm.commitTransaction();
        realm.close();
    }

    public static LatestCarStatus queryLatestCarStatus(String ueSn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        LatestCarStatus latestCarStatusTemp = realm.where(LatestCarStatus.class).equalTo("ueSn", ueSn).findFirst();
        realm.commitTransaction();
        // copyFromRealm makes an unmanaged copy, which stays readable after realm.close() below,
        // when managed objects from this instance become invalid.
        LatestCarStatus latestCarStatus = (null != latestCarStatusTemp) ? realm.copyFromRealm(latestCarStatusTemp) : null;
        realm.close();
        return latestCarStatus;
    }

    //清除最新数据
    public static void deleteLatestCarStatus(String ueSn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        LatestCarStatus latestCarStatusTemp = realm.where(LatestCarStatus.class).equalTo("ueSn", ueSn)
                .findFirst();
        if (null != latestCarStatusTemp) {
            // The deletion runs inside the open transaction; an unknown ueSn deletes nothing.
            latestCarStatusTemp.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    public static void saveOrUpdateAuthStatus(AuthStatus authStatus) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(authStatus);
        realm.commitTransaction();
        realm.close();
    }

    public static AuthStatus queryAuthStatus(String macAdress) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Matches on the macAddress field rather than on a device serial like the other queries.
        AuthStatus authStatusTemp = realm.where(AuthStatus.class).equalTo("macAddress", macAdress).findFirst();
        realm.commitTransaction();
        AuthStatus authStatus = (null != authStatusTemp) ? realm.copyFromRealm(authStatusTemp) : null;
        realm.close();
        return authStatus;
    }

    public static void saveOrUpdateLatLonCache(LatLonCache latLonCache) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(latLonCache);
        realm.commitTransaction();
        realm.close();
    }

    public static LatLonCache queryLatLonCache(String ueSn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The location cache is matched on its id field against the ueSn argument.
        LatLonCache latLonCacheTemp = realm.where(LatLonCache.class).equalTo("id", ueSn).findFirst();
        realm.commitTransaction();
        LatLonCache latLonCache = (null != latLonCacheTemp) ? realm.copyFromRealm(latLonCacheTemp) : null;
        realm.close();
        return latLonCache;
    }


    public static void saveOrUpdateUeCacheInfo(UeCacheInfo ueCacheInfo) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Same insert-or-replace behaviour as saveOrUpdateCurrentCarStatus.
        realm.copyToRealmOrUpdate(ueCacheInfo);
        realm.commitTransaction();
        realm.close();
    }

    public static UeCacheInfo queryUeCacheInfo(String ueSn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UeCacheInfo ueCacheInfoTemp = realm.where(UeCacheInfo.class).equalTo("ueSn", ueSn).findFirst();
        realm.commitTransaction();
        // Returns a detached copy, or null when no cache info exists for ueSn.
        UeCacheInfo ueCacheInfo = (null != ueCacheInfoTemp) ? realm.copyFromRealm(ueCacheInfoTemp) : null;
        realm.close();
        return ueCacheInfo;
    }

    public static void deleteUeCacheInfo(String ueSn) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        UeCacheInfo ueCacheInfoTemp = realm.where(UeCacheInfo.class).equalTo("ueSn", ueSn).findFirst();
        // As in deleteLatestCarStatus, an unknown ueSn deletes nothing and the empty transaction
        // is still committed.
        if (null != ueCacheInfoTemp) {
            ueCacheInfoTemp.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }
}
