/*
 * Stand-in screen of the sign-in SDK (com.dalbetia.login.LoginSDK): WeChat's consent step. There
 * is no WeChat here, so the WeChat identity is typed: openId and nickname; 确定 returns them as
 * LoginSDK.OPEN_ID and LoginSDK.NICKNAME, 取消 (or back) returns nothing. Without the WeChat app
 * id and secret it refuses. Built in code.
 */
package com.dalbetia.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class WeChatLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("微信登录");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView app = new TextView(this);
        app.setText("应用 " + LoginSDK.WECHAT_APP_ID + " 申请使用你的微信身份");
        root.addView(app);
        final EditText openIdText = new EditText(this);
        openIdText.setHint("openId");
        openIdText.setSingleLine();
        root.addView(openIdText);
        final EditText nicknameText = new EditText(this);
        nicknameText.setHint("昵称");
        nicknameText.setSingleLine();
        root.addView(nicknameText);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String openId = openIdText.getText().toString().trim();
            if (TextUtils.isEmpty(openId)) {
                return;
            }
            if (TextUtils.isEmpty(LoginSDK.WECHAT_APP_ID) || TextUtils.isEmpty(LoginSDK.WECHAT_APP_SECRET)) {
                Toast.makeText(this, "微信登录未配置", Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra(LoginSDK.OPEN_ID, openId)
                    .putExtra(LoginSDK.NICKNAME, nicknameText.getText().toString().trim()));
            finish();
        });
        root.addView(confirm);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        root.addView(cancel);
        setContentView(root);
    }
}
