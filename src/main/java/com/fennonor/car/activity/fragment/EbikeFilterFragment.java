/*
 * Lets the user build a filter for the bike list from a serial number, a minimum mileage, a
 * minimum service time, and network and fault states. The filter is shown in a panel that is
 * animated down by its height when resumed. Confirming builds a Filter from only the criteria the
 * user set and posts it on the default EventBus if any were set. Cancelling, confirming or tapping
 * outside the panel removes the fragment. The serial can be typed or scanned: the scan button asks
 * for camera permission and starts CaptureActivity, and onActivityResult writes the scanned text
 * back into the field.
 */
package com.fennonor.car.activity.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FragmentUtils;
import com.google.zxing.client.android.CaptureActivity;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;
import com.fennonor.car.activity.AddUeActivity;
import com.fennonor.car.model.Filter;
import com.fennonor.car.permission.ObtainPermissionCallback;
import com.fennonor.car.permission.RkPermission;
import com.fennonor.car.widgets.FilterRadioGroup;
import com.xw.repo.BubbleSeekBar;

import org.greenrobot.eventbus.EventBus;

public class EbikeFilterFragment extends BackHandledFragment {
    private static final String TAG = "EbikeFilterFragment";

    private Filter mFilter;

    @BindView(R.id.contentLayout) LinearLayout contentLayout;
    @BindView(R.id.et_uesn) MaterialEditText editText;
    @BindView(R.id.btn_scan) ImageView btn_scan;
    @BindView(R.id.mileage) TextView mileage;
    @BindView(R.id.totalTime) TextView totalTime;
    @BindView(R.id.seekBarMileage) BubbleSeekBar seekBarMileage;
    @BindView(R.id.seekBarTime) BubbleSeekBar seekBarTime;
    @BindView(R.id.status_network) FilterRadioGroup statusNetwork;
    @BindView(R.id.status_fault) FilterRadioGroup statusFault;
    @BindView(R.id.nav_cancel) TextView nav_cancel;
    @BindView(R.id.nav_affirm) TextView nav_affirm;



    /**
     * Reuses the fragment already in fm if one of this class exists, otherwise makes a new one;
     * either way the stored filter is reset to null.
     */
    public static EbikeFilterFragment getInstance(@NonNull FragmentManager fm){
        EbikeFilterFragment fragment = (EbikeFilterFragment) FragmentUtils.findFragment(fm, EbikeFilterFragment.class);
        if(fragment == null){
            fragment = new EbikeFilterFragment();
        }
        fragment.setFilter(null);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebike_filter, container, false);
        ButterKnife.bind(this, view);

        // Clicks on the root view outside contentLayout close the panel.
        view.setOnClickListener(v -> onBackPressed());

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        nav_cancel.setOnClickListener(v -> {
            onBackPressed();
        });

        nav_affirm.setOnClickListener(v -> {
            // A fresh Filter is made on every confirm, so criteria from an earlier confirm never
            // carry over; mFilter is replaced even when nothing ends up posted.
            mFilter = new Filter();

            boolean isFilter = false;

            if(!TextUtils.isEmpty(editText.getText())){
                mFilter.setUeSn(editText.getText().toString());
                isFilter = true;
            }

            // Progress 0 on either seek bar and -1 on either radio group mean no limit, so those
            // criteria are left unset.
            if(seekBarMileage.getProgress() > 0){
                mFilter.setMileage(seekBarMileage.getProgress());
                isFilter = true;
            }

            if(seekBarTime.getProgress() > 0){
                mFilter.setServiceTime(seekBarTime.getProgress());
                isFilter = true;
            }

            if(statusNetwork.getCurrentSelected() != -1){
                mFilter.setStatusNetwork(statusNetwork.getCurrentSelected());
                isFilter = true;
            }

            if(statusFault.getCurrentSelected() != -1){
                mFilter.setStatusFault(statusFault.getCurrentSelected());
                isFilter = true;
            }

            // Subscribers get nothing when no criterion was set; the panel closes in both cases.
            if(isFilter){
                EventBus.getDefault().post(mFilter);
            }

            onBackPressed();
        });

        contentLayout.setOnClickListener(v -> {
            // consume clicks so the outer view does not close the panel
        });

        btn_scan.setOnClickListener(v -> {
            // The scanner starts only once CAMERA is granted; its result returns under
            // AddUeActivity.CAPTURE_ACTIVITY to onActivityResult.
            new RkPermission.Builder(this)
                    .permissions(Manifest.permission.CAMERA)
                    .noPermissionMsg(getString(R.string.permission_camera_refuse_tips))
                    .rationaleMsg(getString(R.string.permission_camera_rationale_tips))
                    .obtainPermissionCallback(new ObtainPermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            Intent intent = new Intent(getActivity(), CaptureActivity.class);
                            intent.putExtra("KEY_SCAN_MODEL", true);
                            startActivityForResult(intent, AddUeActivity.CAPTURE_ACTIVITY);
                        }
                    }).obtain();

        });

        seekBarMileage.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter(){
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Values of 10000 or more are split into units of 万 plus the remainder in km, so
                // 25300 gives "> 2万5300km"; 0 or less shows 不限.
                if(progress >= 10000){
                    mileage.setText("> " + (progress/10000) + "万" + (progress % 10000) + "km");
                }else if(progress > 0){
                    mileage.setText("> " + (progress % 10000) + "km");
                }else{
                    mileage.setText("不限");
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });

        seekBarTime.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListenerAdapter(){
            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                // Months are split into years and months, so 30 gives "> 2年6月"; 0 or less shows
                // 不限.
                if(progress >= 12){
                    totalTime.setText("> " + (progress/12) + "年" + (progress % 12) + "月");
                }else if(progress > 0){
                    totalTime.setText("> " + (progress % 12) + "月");
                }else{
                    totalTime.setText("不限");
                }
            }

            @Override
            public void getProgressOnActionUp(int progress, float progressFloat) {
            }

            @Override
            public void getProgressOnFinally(int progress, float progressFloat) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs 50 ms later on a Handler tied to the calling main thread's Looper; each resume
        // replays the slide starting from 0.
        new Handler().postDelayed(() -> {
            showContentLayout();
        }, 50);
    }

    @Override
    public boolean onBackPressed() {
        FragmentUtils.removeFragment(this);
        return true;
    }

    public Filter getFilter() {
        return mFilter;
    }

    public void setFilter(Filter mFilter) {
        this.mFilter = mFilter;
    }

    private void showContentLayout(){
        // 下移
        AnimatorSet set = new AnimatorSet();
        // Moves contentLayout down by the panel height minus one pixel over 300 ms.
        ObjectAnimator anim1 = ObjectAnimator
                .ofFloat(contentLayout, "translationY", new float[]{0f, getResources().getDimensionPixelOffset(R.dimen.ebike_filter_panel_height)-1});
        anim1.setDuration(300);
        set.play(anim1);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the container has moved, each seek bar is told to recompute its offset so
                // its bubble lines up with the new position.
                seekBarMileage.correctOffsetWhenContainerOnScrolling();
                seekBarTime.correctOffsetWhenContainerOnScrolling();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    public void setUeSn(String uesn){
        // Needs the ButterKnife binding from onCreateView; before that, editText is still null.
        editText.setText(uesn);
    }

    /**
     * 跳转到 设置页面权限开启 界面
     */
    public void startToSettingPermission() {
        // Skips the settings launch when the fragment is not attached to an activity.
        if(getActivity() == null){
            return;
        }

        // Opens this app's details screen in system settings, addressed by a package URI built
        // from the activity's package name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA_PERMISSION_SETTING);//设置开启权限
    }

    /**
     * Request code for the settings screen opened by startToSettingPermission.
     */
    public static final int REQUEST_CODE_CAMERA_PERMISSION_SETTING = 117;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan is handled. data and its extras are expected to be present, and
        // the RESULT string goes into the serial field through setUeSn, which needs the views
        // bound.
        if (requestCode == AddUeActivity.CAPTURE_ACTIVITY && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            String qrcodeString = bundle.getString("RESULT");

            setUeSn(qrcodeString);
        }
    }
}
