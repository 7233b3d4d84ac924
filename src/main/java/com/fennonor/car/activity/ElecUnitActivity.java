/*
 * Shows five fault checks from an RK4103Fault taken from the starting intent under "FAULT". The
 * turned handle, brake handle, mos, phase and hall each show the error icon when their value is 1
 * and the OK icon otherwise.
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

import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.fennonor.car.R;

public class ElecUnitActivity extends BaseActivity{
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.faultImage1)
    ImageView faultImage1;
    @BindView(R.id.faultImage2)
    ImageView faultImage2;
    @BindView(R.id.faultImage3)
    ImageView faultImage3;
    @BindView(R.id.faultImage4)
    ImageView faultImage4;
    @BindView(R.id.faultImage5)
    ImageView faultImage5;
    @BindView(R.id.zb_layout)
    LinearLayout zb_layout;
    @BindView(R.id.sb_layout)
    LinearLayout sb_layout;
    @BindView(R.id.qx_layout)
    LinearLayout qx_layout;
    @BindView(R.id.hr_layout)
    LinearLayout hr_layout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elec_unit);
        ButterKnife.bind(this);
        initToolbar(toolbar);

        Intent intent = this.getIntent();
        Bundle bunde = intent.getExtras();
        // The starting intent must carry extras. A missing "FAULT" entry gives null, and initFault
        // then changes nothing.
        RK4103Fault fault = (RK4103Fault) bunde.getSerializable("FAULT");
        initFault(fault);

    }

    /**
     * Every check except mos also hides its own layout when its value is not 1; no layout is
     * hidden for mos, so only its icon changes. Example: turned handle 1 with the rest 0 keeps
     * zb_layout with an error icon and hides sb_layout, qx_layout and hr_layout.
     */
    public void initFault(RK4103Fault result){
        if(result!=null){
            if(result.getTurnedHandle()==1){
                faultImage1.setImageResource(R.drawable.check_item_error);
            }else{
                faultImage1.setImageResource(R.drawable.check_item_ok);
                zb_layout.setVisibility(View.GONE);
            }

            if(result.getBrakeHandle()==1){
                faultImage2.setImageResource(R.drawable.check_item_error);
            }else{
                faultImage2.setImageResource(R.drawable.check_item_ok);
                sb_layout.setVisibility(View.GONE);
            }

            if(result.getMos()==1){
                faultImage3.setImageResource(R.drawable.check_item_error);
            }else{
                faultImage3.setImageResource(R.drawable.check_item_ok);
            }

            if(result.getPhase()==1){
                faultImage4.setImageResource(R.drawable.check_item_error);
            }else{
                faultImage4.setImageResource(R.drawable.check_item_ok);
                qx_layout.setVisibility(View.GONE);
            }

            if(result.getHall()==1){
                faultImage5.setImageResource(R.drawable.check_item_error);
            }else{
                faultImage5.setImageResource(R.drawable.check_item_ok);
                hr_layout.setVisibility(View.GONE);
            }

        }
    }


}
