/*
 * Hosts a FaultMsgFragment directly in the activity's content area and hands it the launching
 * intent's extras as its arguments.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fennonor.car.activity.fragment.FaultMsgFragment;

public class FaultMsgActivity extends BaseActivity {

    public static final int FAULT_MSG_REQUEST_CODE = 0xb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment into
        // android.R.id.content, so a new one is created and added only when none is found; adding
        // it every time would stack duplicates.
        Fragment f = fm.findFragmentById(android.R.id.content);
        if (f == null) {
            f = new FaultMsgFragment();
            f.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, f).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
