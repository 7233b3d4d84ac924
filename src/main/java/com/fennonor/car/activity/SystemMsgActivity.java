/*
 * Hosts a SystemMsgFragment in the window's content area and passes the launching intent's extras
 * to it as its arguments.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fennonor.car.activity.fragment.SystemMsgFragment;

public class SystemMsgActivity extends BaseActivity {

    public static final int SYS_MSG_REQUEST_CODE = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);

        // After recreation, such as a rotation, the fragment manager re-attaches the existing
        // fragment. So a new one is added only on first creation, which keeps duplicates from
        // stacking.
        if(fragment == null) {
            fragment = new SystemMsgFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
