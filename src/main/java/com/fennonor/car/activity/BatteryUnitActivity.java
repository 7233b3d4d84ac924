/*
 * Shows two fault indicators for a battery unit, taken from the fault record in the intent extra
 * "FAULT". Each image gets the error drawable if any of its flags equals 1, and the ok drawable
 * otherwise.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.fennonor.car.R;

public class BatteryUnitActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.faultImage1)
    ImageView faultImage1;
    @BindView(R.id.faultImage2)
    ImageView faultImage2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_unit);
        ButterKnife.bind(this);
        initToolbar(toolbar);

        // The extra must hold a serializable RK4103Fault. A null value still reaches initFault,
        // which then leaves both images as the layout defines them.
        RK4103Fault fault = (RK4103Fault) getIntent().getExtras().getSerializable("FAULT");
        initFault(fault);
    }

    private void initFault(RK4103Fault fault) {
        if (fault != null) {
            // Only the value 1 counts as a fault. A short circuit of 0 with a hardware fault of 2
            // still gives the ok image.
            if (fault.getShortCircuit() == 1 || fault.getHardwareFault() == 1) {
                faultImage1.setImageResource(R.drawable.check_item_error);
            } else {
                faultImage1.setImageResource(R.drawable.check_item_ok);
            }

            if (fault.getDcEnableControl() == 1
                    || fault.getDcOutputOverVoltage() == 1
                    || fault.getDcOutputUnderVoltage() == 1) {
                faultImage2.setImageResource(R.drawable.check_item_error);
            } else {
                faultImage2.setImageResource(R.drawable.check_item_ok);
            }
        }
    }
}
