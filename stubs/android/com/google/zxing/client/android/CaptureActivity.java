/*
 * Stand-in for the camera scanner screen (com.google.zxing.client.android), which Maven Central
 * does not serve: a device screen. There is no camera here, so the code is typed into a field
 * and 确定 returns it, in the extra the caller reads: with KEY_SCAN_MODEL true the scanned text
 * goes back as RESULT; otherwise it is a vehicle serial that the callers read back as bound
 * (BIND_UE_SN): it is bound to the signed-in user first through the app's REST client (a rental
 * vehicle by UeService.bindUe, which no app file calls, else addUserEbike as the app binds an own
 * vehicle), and the server's refusal is shown instead. Built in code.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.resp.ErrorResp;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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
            if (scanModel) {
                setResult(RESULT_OK, new Intent().putExtra(RESULT, code));
                finish();
            } else {
                bind(code);
            }
        });
        root.addView(confirm);
        setContentView(root);
    }

    private void bind(final String ueSn) {
        RKServices.getUeService().getEbikeInfo(this, ueSn)
                .flatMap(info -> info.getRentalFlag() == 1
                        ? RKServices.getUeService().bindUe(this, ueSn, null)
                        : RKServices.getUeService().addUserEbike(this, ueSn, "defaultModel"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.code() == 201) {
                        setResult(RESULT_OK, new Intent().putExtra(BIND_UE_SN, ueSn));
                        finish();
                    } else {
                        ErrorResp error = new ErrorResp(resp);
                        Toast.makeText(this, error.getError() != null ? error.getError().getMsg() : "绑定失败", Toast.LENGTH_SHORT).show();
                    }
                }, e -> Toast.makeText(this, "未找到该车辆", Toast.LENGTH_SHORT).show());
    }
}
