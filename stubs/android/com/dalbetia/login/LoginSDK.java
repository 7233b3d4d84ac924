/*
 * Stand-in for the maker's sign-in SDK, which is not published: a sign-in service. It keeps the
 * WeChat app id and secret that the Application hands it; the payment screens pass the app id to
 * WeChat's own API. There is no WeChat here, so a WeChat sign-in opens its own screen
 * (WeChatLoginActivity) where the user types the WeChat identity (openId and nickname) that WeChat
 * would hand back; cancelled, it hands back nothing. It signs nobody in: the caller takes the
 * identity to the server.
 */
package com.dalbetia.login;

import android.app.Activity;
import android.content.Intent;

public class LoginSDK {
    public static final String OPEN_TYPE_WECHAT = "WECHAT";
    public static final String OPEN_ID = "OPEN_ID";
    public static final String NICKNAME = "NICKNAME";
    public static String WECHAT_APP_ID;
    static String WECHAT_APP_SECRET;

    public static void initWeChat(String appId, String appSecret) {
        WECHAT_APP_ID = appId;
        WECHAT_APP_SECRET = appSecret;
    }

    /**
     * Asks for the user's WeChat identity; the answer comes to the activity's onActivityResult
     * with the request code: RESULT_OK with OPEN_ID and NICKNAME, or cancelled.
     */
    public static void weChatLogin(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WeChatLoginActivity.class), requestCode);
    }
}
