/*
 * Caches a picture URI string and a nickname for each device in Realm, one row per ueSn. Public
 * getters and setters forward to realmGet$/realmSet$, which touch the fields on an unmanaged
 * instance and are overridden by a managed proxy to reach the database.
 */
package com.fennonor.car.po;

import io.realm.RealmObject;
import io.realm.UeCacheInfoRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class UeCacheInfo extends RealmObject implements UeCacheInfoRealmProxyInterface{
    /**
     * Only ueSn is keyed; picUriString and nickName stay null until set.
     */
    @PrimaryKey
    private String ueSn;
    private String picUriString;
    private String nickName;

    /**
     * Injects the proxy's Realm context in the same way as the status class; an object made with
     * plain new leaves all three fields null.
     */
    public UeCacheInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUeSn() {
        return realmGet$ueSn();
    }

    public void setUeSn(String ueSn) {
        realmSet$ueSn(ueSn);
    }

    public String getPicUriString() {
        return realmGet$picUriString();
    }

    public void setPicUriString(String picUriString) {
        realmSet$picUriString(picUriString);
    }

    public String getNickName() {
        return realmGet$nickName();
    }

    public void setNickName(String nickName) {
        realmSet$nickName(nickName);
    }

    @Override
    public String realmGet$ueSn() {
        return ueSn;
    }

    @Override
    public void realmSet$ueSn(String ueSn) {
        this.ueSn=ueSn;
    }

    @Override
    public String realmGet$picUriString() {
        return picUriString;
    }

    @Override
    public void realmSet$picUriString(String picUriString) {
        this.picUriString=picUriString;
    }

    @Override
    public String realmGet$nickName() {
        return nickName;
    }

    @Override
    public void realmSet$nickName(String nickName) {
        this.nickName=nickName;
    }
}
