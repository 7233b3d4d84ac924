/*
 * Shows two fault checks from an RK4103Fault passed in the starting intent under "FAULT". For
 * getGsensor and getBle, a value of 1 shows the error icon, and any other value shows the OK icon
 * and hides the related layout.
 */
package com.fennonor.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalbetia.rkserverapi.model.UeInfo;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;

public class EcuUnitActivity extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.faultImage1)
    ImageView faultImage1;
    @BindView(R.id.faultImage2)
    ImageView faultImage2;
    @BindView(R.id.cgq_layout)
    LinearLayout cgq_layout;
    @BindView(R.id.ly_layout)
    LinearLayout ly_layout;

    private UeInfo ueInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecu_unit);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this);
        Intent intent = this.getIntent();
        Bundle bunde = intent.getExtras();
        // The starting intent must carry extras. A bundle without "FAULT" gives null, and
        // initFault then leaves every icon as laid out.
        RK4103Fault fault = (RK4103Fault) bunde.getSerializable("FAULT");
        initFault(fault);
    }

    /**
     * Example: gsensor 1 and ble 0 give an error icon in the first row and an OK icon in the
     * second. ly_layout is hidden, while cgq_layout stays visible.
     */
    private void initFault(RK4103Fault result){
        if(result!=null) {
            if (result.getGsensor() == 1) {
                faultImage1.setImageResource(R.drawable.check_item_error);
            } else {
                faultImage1.setImageResource(R.drawable.check_item_ok);
                cgq_layout.setVisibility(View.GONE);
            }
            if (result.getBle() == 1) {
                faultImage2.setImageResource(R.drawable.check_item_error);
            } else {
                faultImage2.setImageResource(R.drawable.check_item_ok);
                ly_layout.setVisibility(View.GONE);
            }
        }
    }

}
