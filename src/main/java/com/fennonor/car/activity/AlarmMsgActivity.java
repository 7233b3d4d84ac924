/*
 * Shows AlarmMsgFragment as the whole screen content and passes it the launching intent's extras
 * as its arguments.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.fennonor.car.activity.fragment.AlarmMsgFragment;

public class AlarmMsgActivity extends BaseActivity {

  public static final int ALARM_MSG_REQUEST_CODE = 10;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentManager fm = getSupportFragmentManager();
    Fragment orderFragment = fm.findFragmentById(android.R.id.content);
    // The fragment is added only when none is found, so after recreation the restored fragment is
    // reused rather than adding a second copy.
    if (orderFragment == null) {
      orderFragment = new AlarmMsgFragment();
      orderFragment.setArguments(getIntent().getExtras());
      fm.beginTransaction().add(android.R.id.content, orderFragment).commit();
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

  }
}
