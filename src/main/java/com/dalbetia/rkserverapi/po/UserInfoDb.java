/*
 * Realm-stored short profile of a user keyed by userId: the avatar URL, nickname and gender, all
 * as text.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class UserInfoDb extends RealmObject {

    private String userId;
    private String headImgUrl;
    private String nickname;
    /**
     * gender is a String here but an int in User, so values move between the two only through a
     * conversion.
     */
    private String gender;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
