/*
 * Collects a terminal serial number typed as a 20-character hex string, decodes it, and returns
 * the decoded text under "RESULT" with RESULT_OK before finishing. A result from the
 * CAPTURE_ACTIVITY request fills the input field, and it is still checked when the button is
 * pressed. loadListFromServer can instead finish with the serial under "BIND_UE_SN", plus the
 * matching server record under "BIND_UE_INFO" when one is found.
 */
package com.fennonor.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.resp.UeListResp;
import com.fennonor.car.R;
import com.fennonor.car.utils.CHexConver;
import com.fennonor.car.utils.ToastUtil;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddUeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code onActivityResult checks for; only results carrying it fill the serial field.
     */
    public static final int CAPTURE_ACTIVITY = 20;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.terminalSerialNumber)
    MaterialEditText terminalSerialNumber;
    @BindView(R.id.addUeBtn)
    Button addUeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ue);

        ButterKnife.bind(this);
        initToolbar(toolbar);
        addUeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Validation runs before the switch, for any clicked view: empty input or any length other
        // than exactly 20 characters shows a toast at the top and keeps the screen open.
        if (TextUtils.isEmpty(terminalSerialNumber.getText()) || terminalSerialNumber.getText().length() != 20) {
            ToastUtil.showInfoToast(this, getString(R.string.promptecd_enter_terminal_serial_number), ToastUtil.Position.TOP);
            return;
        }

        // The input is passed through CHexConver.hexStr2Bytes, and the bytes become a String with
        // the platform default charset; that decoded text, not the typed hex, is what gets
        // returned.
        String realSn = new String(CHexConver.hexStr2Bytes(terminalSerialNumber.getText().toString()));
        switch (v.getId()) {
            case R.id.addUeBtn:
                Intent retIntent = new Intent();
                Bundle b = new Bundle();
                b.putString("RESULT", realSn);
                retIntent.putExtras(b);
                setResult(RESULT_OK, retIntent);
                finish();
                break;
        }
    }


    /**
     * Requests up to 999 entries starting at 0 from the server, then always finishes with
     * RESULT_OK and the serial under "BIND_UE_SN". On success it also attaches the entry whose
     * serial matches ignoring case under "BIND_UE_INFO"; if several match, the last one wins
     * because putExtra overwrites the key. On error only the serial is returned.
     */
    private void loadListFromServer(final String ueSn) {
        RKServices.getUserService().getUEList(this, 0, 999, DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UeListResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("BIND_UE_SN", ueSn);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onNext(UeListResp ueListResp) {
                        cancelProgressDialog();
                        Intent intent = new Intent();
                        intent.putExtra("BIND_UE_SN", ueSn);
                        if (ueListResp != null && ueListResp.getState() == 0) {
                            if (ueListResp.getData5() != null) {
                                for (UeInfo ueInfo : ueListResp.getData5()) {
                                    if (ueSn.equalsIgnoreCase(ueInfo.getUeSn())) {
                                        intent.putExtra("BIND_UE_INFO", ueInfo);
                                    }
                                }
                            }
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results from the capture request are used; the returned "RESULT" string
        // replaces the field's text.
        if (requestCode == CAPTURE_ACTIVITY && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            String result = b.getString("RESULT");
            terminalSerialNumber.setText(result);
            //移动焦点到输入框尾部
            terminalSerialNumber.setSelection(result.length());
        }
    }
}
