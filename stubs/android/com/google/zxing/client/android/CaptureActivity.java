/*
 * Stand-in for the camera scanner screen (com.google.zxing.client.android), which Maven Central
 * does not serve: a device screen. There is no camera here, so the code is typed into a field
 * and 确定 returns it, in the extra the caller reads: with KEY_SCAN_MODEL true the scanned text
 * goes back as RESULT; otherwise it is a vehicle serial, returned as BIND_UE_SN. Built in code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    private static final String KEY_SCAN_MODEL = "KEY_SCAN_MODEL";
    private static final String RESULT = "RESULT";
    private static final String BIND_UE_SN = "BIND_UE_SN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        final boolean scanModel = getIntent().getBooleanExtra(KEY_SCAN_MODEL, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText codeText = new EditText(this);
        codeText.setHint("请输入二维码内容");
        codeText.setSingleLine();
        root.addView(codeText);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(v -> {
            String code = codeText.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                return;
            }
            Intent data = new Intent();
            data.putExtra(scanModel ? RESULT : BIND_UE_SN, code);
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(confirm);
        setContentView(root);
    }
}
