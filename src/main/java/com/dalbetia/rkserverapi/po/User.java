/*
 * Realm-stored signed-in account: profile fields from a phone or open-platform sign-in, the token
 * string, and the sub, roles, audience, created and exp fields that repeat GetAuthTokenResp.User.
 * With both kept, the account and its expiry can be read without decoding the token again. Fields
 * are plain and unchecked, and every setter on a managed instance must run inside a Realm write
 * transaction.
 */
package com.dalbetia.rkserverapi.po;

import io.realm.RealmObject;

public class User extends RealmObject {

    private String userId;
    private String phoneNumber;
    private String password;
    /**
     * token is kept apart from the claim fields below, so updating one without the others leaves
     * them out of step.
     */
    private String token;
    private String openType;
    private String openId;
    private String nickname;
    private String headimgUrl;
    /**
     * gender is an int here while UserInfoDb keeps gender as a String, so copying between the two
     * needs a conversion; an unset value reads 0.
     */
    private int gender;
    private String province;
    private String city;
    private String country;
    /**
     * roles is a single String, not a list; splitting it into separate roles is left to the
     * reader.
     */
    private String roles;
    private String sub;
    private String audience;
    /**
     * If created and exp are copied unchanged from the JWT claims, exp is in seconds since the
     * epoch, so it must be compared with System.currentTimeMillis() / 1000 rather than the raw
     * millisecond clock.
     */
    private long created;
    private long exp;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgUrl() {
        return headimgUrl;
    }

    public void setHeadimgUrl(String headimgUrl) {
        this.headimgUrl = headimgUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRoles() {
        return roles;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public long getExp() {
        return exp;
    }

    public void setExp(long exp) {
        this.exp = exp;
    }
}
