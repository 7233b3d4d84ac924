/*
 * Shows a QR code for the current device's serial number. onCreate inflates the layout, binds the
 * toolbar and image through ButterKnife and sets up the toolbar. It then asks getCurrentUeSn for
 * the serial. When that yields null or empty text, the image is left without a bitmap.
 */
package com.fennonor.car.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.model.UeInfo;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.utils.AndroidTools;
import com.fennonor.car.utils.CHexConver;
import com.fennonor.car.utils.UePreferenceUtils;

public class UeShareActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.ueQrCodeImg)
    ImageView ueQrCodeImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ue_share);
        ButterKnife.bind(this);

        initToolbar(toolbar);

        String sn = getCurrentUeSn();
        if (!TextUtils.isEmpty(sn)) {
            // QR payload: the serial number followed by its hex encoding
            Bitmap bitmap = AndroidTools.generateQRCode(this, sn + " " + CHexConver.byte2HexStr(sn.getBytes(), sn.getBytes().length));
            ueQrCodeImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Prefers the serial from the application-held UeInfo and falls back to the stored selected
     * serial only when no UeInfo exists. A UeInfo whose serial is null returns null without trying
     * the fallback.
     */
    public String getCurrentUeSn() {
        UeInfo ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        if (ueInfo != null) {
            return ueInfo.getUeSn();
        } else {
            return UePreferenceUtils.getSelectedUeSn(this);
        }
    }
}
