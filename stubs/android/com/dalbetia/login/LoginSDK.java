/*
 * Stand-in for the maker's sign-in SDK, which is not published: a sign-in service. It keeps the
 * WeChat app id that the Application hands it, which the payment screens pass to WeChat's own
 * API. It signs nobody in.
 */
package com.dalbetia.login;

public class LoginSDK {
    public static String WECHAT_APP_ID;

    public static void initWeChat(String appId, String appSecret) {
        WECHAT_APP_ID = appId;
    }
}
