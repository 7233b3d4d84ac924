/*
 * Shows the installed app's version and checks the server for a newer release, offering to open
 * the download link when one exists. onCreate binds the views, then initVersion fills curVersion
 * and currentVersionCode, then updateApp runs. updateApp compares the server's response against
 * those two fields, so initVersion has to run first. updateApp also serves as a click handler, and
 * goToScore opens this app's store listing.
 */
package com.fennonor.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.AndroidTool;
import com.dalbetia.rkserverapi.model.AppInfo;
import com.dalbetia.rkserverapi.resp.AppUpdateResp;
import com.fennonor.car.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * 关于我们
 */


public class AboutActivity extends BaseActivity {
    /**
     * Version name read from PackageInfo by initVersion; updateApp compares the server's
     * versionName against it, and it stays null if the package lookup fails.
     */
    String curVersion;
    /**
     * Installed version code from AndroidTool; it stays 0 if initVersion throws before assigning
     * it, and updateApp compares the server's code against it both as text and as a number.
     */
    int currentVersionCode;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.version_textView)
    TextView versionTextView;
    @BindView(R.id.version)
    TextView version;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.right_btn)
    ImageView rightBtn;
    @BindView(R.id.powerBytext)
    TextView powerBytext;


    /**
     * The order matters: views must be bound before initVersion writes to them, and initVersion
     * must fill the version fields before updateApp compares against them; null is passed because
     * updateApp never reads its View argument.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        initVersion();
        updateApp(null);
    }

    /**
     * Reads the version name through PackageManager and the code through AndroidTool, then shows
     * both plus the power-by text; on NameNotFoundException the trace is printed and neither text
     * view is updated.
     */
    public void initVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            curVersion = packageInfo.versionName;
            currentVersionCode = AndroidTool.getCurrentAppVersionCode(this);
            versionTextView.setText(getVersionString(curVersion, String.valueOf(currentVersionCode)));
            powerBytext.setText(getString(R.string.power_by, "3.1.9"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据版本号获取对应的字符串 比如 v1.4.0  此处拼接了 后面打括号的基本版本号
     *
     * @param version     显示的版本号
     * @param versionCode 基本版本号
     */
    public String getVersionString(String version, String versionCode) {
        // Example: version "1.4.0" and versionCode "14" give "V1.4.0 (build 14)"; the same format
        // is used for the server's newer version in updateApp.
        return "V" + version + " (build " + versionCode + ")";
    }

    public void goToScore(View view) {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent localIntent = new Intent(Intent.ACTION_VIEW, uri);
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(localIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the latest version of this package and updates the version label; every
     * outcome except a strictly newer version code ends with the secondary-colored latest-version
     * text.
     */
    public void updateApp(View view) {
        RKServices.getUserService().checkAppVersionUpdate(this, getPackageName())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        progressBar.setVisibility(View.VISIBLE);
                        rightBtn.setVisibility(View.GONE);
                        version.setVisibility(View.INVISIBLE);
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppUpdateResp>() {
                    @Override
                    public void onCompleted() {

                    }

                    // A failed request is shown the same way as "no update": spinner hidden, label
                    // visible with the latest-version text.
                    @Override
                    public void onError(Throwable e) {
                        progressBar.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.GONE);
                        version.setVisibility(View.VISIBLE);
                        version.setTextColor(getResources().getColor(R.color.secondary_text));
                        version.setText(getString(R.string.lastest_version));
                    }

                    @Override
                    public void onNext(AppUpdateResp appUpdateResp) {
                        progressBar.setVisibility(View.GONE);
                        rightBtn.setVisibility(View.GONE);
                        version.setVisibility(View.VISIBLE);
                        // A state of 0 counts as success; any other state or a null response falls
                        // through to the latest-version text.
                        if (appUpdateResp != null && appUpdateResp.getState() == 0) {
                            final AppInfo appInfo = appUpdateResp.getData();
                            // Without a download URL there is nothing the dialog could open, so no
                            // prompt is offered.
                            if (appInfo != null && !TextUtils.isEmpty(appInfo.getLoadUrl())) {
                                // && binds tighter than ||: this is true when a non-empty server
                                // versionName differs from curVersion, or a non-empty server
                                // versionCode differs from currentVersionCode. Example: server
                                // "1.5.0"/"15" against installed "1.4.0"/14 passes on both sides.
                                if (!TextUtils.isEmpty(appInfo.getVersionName()) && !appInfo.getVersionName().trim().equals(curVersion)
                                        || !TextUtils.isEmpty(appInfo.getVersionCode()) && !appInfo.getVersionCode().trim().equals(String.valueOf(currentVersionCode))) {
                                    // A difference alone is not enough; the prompt appears only
                                    // when the server code is strictly greater. Example: server
                                    // "13" against installed 14 differs but shows the
                                    // latest-version text.
                                    if (Integer.parseInt(appInfo.getVersionCode().trim()) > currentVersionCode) {
                                        version.setTextColor(getResources().getColor(R.color.orange));
                                        version.setText(getVersionString(appInfo.getVersionName(), appInfo.getVersionCode()));
                                        // Shows the server's release note; confirm dismisses and
                                        // opens the download URL with ACTION_VIEW, cancel only
                                        // dismisses.
                                        new AlertDialogWrapper.Builder(AboutActivity.this)
                                                .setTitle(getString(R.string.app_update))
                                                .setMessage(appInfo.getReleaseNote())
                                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Uri uri = Uri.parse(appInfo.getLoadUrl());
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        version.setTextColor(getResources().getColor(R.color.secondary_text));
                                        version.setText(getString(R.string.lastest_version));
                                    }

                                } else {
                                    version.setTextColor(getResources().getColor(R.color.secondary_text));
                                    version.setText(getString(R.string.lastest_version));
                                }
                            } else {
                                version.setTextColor(getResources().getColor(R.color.secondary_text));
                                version.setText(getString(R.string.lastest_version));
                            }
                        } else {
                            version.setTextColor(getResources().getColor(R.color.secondary_text));
                            version.setText(getString(R.string.lastest_version));
                        }
                    }
                });
    }
}
