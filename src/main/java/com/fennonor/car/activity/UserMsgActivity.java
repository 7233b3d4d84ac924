package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fennonor.car.activity.fragment.MessageCategoryFragment;

/**
 * The message centre: alarms, faults and system messages (MessageCategoryFragment), opened from
 * the message button of the toolbars and from a tapped push notification.
 */
public class UserMsgActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment == null) {
            fragment = new MessageCategoryFragment();
            fragment.setArguments(getIntent().getExtras());
            fm.beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
