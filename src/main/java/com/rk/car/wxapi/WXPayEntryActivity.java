/*
 * Receives WeChat's callback intents. On creation and on every later intent, it hands the intent
 * to the WeChat API object, which calls back onReq or onResp on this activity. onResp forwards
 * only pay responses over the default EventBus, and it closes the screen whatever the response
 * type.
 */
package com.rk.car.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalbetia.login.LoginSDK;
import com.fennonor.car.model.MessageEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay's answer screen, which WeChat opens as <applicationId>.wxapi.WXPayEntryActivity: it
 * posts the pay answer's code as MessageEvent "WX_PAY_RESULT" to the paying screen and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, LoginSDK.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when the running activity is
        // reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode is posted unchanged, and the subscriber decides what each code means.
            EventBus.getDefault().post(new MessageEvent("WX_PAY_RESULT", resp.errCode));
        }
        finish();
    }
}
