/*
 * Settings screen with one switch that shows and edits the IS_OPEN_SPEECH preference, which
 * defaults to false.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.kyleduo.switchbutton.SwitchButton;
import com.dalbetia.rkserverapi.common.PreferenceUtils;
import com.fennonor.car.R;

public class MySettingActivity extends BaseActivity {

    public static final String IS_OPEN_SPEECH = "IS_OPEN_SPEECH";

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.speechSwitch)
    SwitchButton speechSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        initSpeechSwitch();
    }

    private void initSpeechSwitch() {
        boolean prefBoolean = PreferenceUtils.getPrefBoolean(this, IS_OPEN_SPEECH, false);
        // The stored state is applied without firing a change event, and the listener is attached
        // only afterwards, so opening the screen never writes the preference back.
        speechSwitch.setCheckedImmediatelyNoEvent(prefBoolean);
        speechSwitch.setOnCheckedChangeListener((switchButton, checked) -> {
            // Every toggle is saved at once; there is no separate save step on leaving.
            PreferenceUtils.setPrefBoolean(MySettingActivity.this, IS_OPEN_SPEECH, checked);
        });
    }
}
