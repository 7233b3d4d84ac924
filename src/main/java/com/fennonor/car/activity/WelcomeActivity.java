/*
 * Shows the welcome layout for three seconds and then closes itself. Views are bound first, then
 * the status bar is styled and the bottom padding is set, and a one-shot timer ends the screen.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fennonor.car.R;
import com.fennonor.car.utils.StatusBarModeUtils;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class WelcomeActivity extends BaseActivity {

    @BindView(R.id.title)
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        tranStatusBar();
        StatusBarModeUtils.setStatusMode(this,false);
        // Bottom padding equals getNavigationBarHeight(), so the layout's content ends above the
        // navigation bar.
        findViewById(R.id.welcomeLayout).setPadding(0, 0, 0, getNavigationBarHeight());
        // Observable.timer emits a single value after three seconds, and the call then runs
        // finish(); the subscription is handed to addSub.
        addSub(Observable.timer(3, TimeUnit.SECONDS)
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        finish();
                    }
                }));
    }
}
