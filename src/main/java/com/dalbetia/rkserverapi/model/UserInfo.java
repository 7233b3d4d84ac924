/*
 * Persists one user's profile through Realm: id, names, identity number, image URL, phone, store
 * id, integer gender, and a link to an EbikeStoreEntityBean. The id is a plain string field, not a
 * primary key, so Realm itself does not stop two rows from sharing one id.
 */
package com.dalbetia.rkserverapi.model;

import io.realm.RealmObject;

public class UserInfo extends RealmObject {

    private String id;
    private String realname;
    private String identityNumber;
    private String headimgUrl;
    private String nickname;
    private String phoneNumber;
    /**
     * storeId is a string while EbikeStoreEntityBean.id is a long, so comparing the two needs a
     * conversion. Nothing in this class keeps them in step.
     */
    private String storeId;
    private int gender;
    /**
     * Realm stores this as a link to another object. It is null when no store has been set.
     */
    private EbikeStoreEntityBean ebikeStoreEntity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdentityNumber() {
        return identityNumber;
    }

    public void setIdentityNumber(String identityNumber) {
        this.identityNumber = identityNumber;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public EbikeStoreEntityBean getEbikeStoreEntity() {
        return ebikeStoreEntity;
    }

    public void setEbikeStoreEntity(EbikeStoreEntityBean ebikeStoreEntity) {
        this.ebikeStoreEntity = ebikeStoreEntity;
    }
}
