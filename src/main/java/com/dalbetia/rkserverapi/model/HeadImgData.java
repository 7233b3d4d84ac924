/*
 * Wraps one image URL string, which its accessors store and return unchanged.
 */
package com.dalbetia.rkserverapi.model;

public class HeadImgData {

    private String headImgUrl;

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }
}
