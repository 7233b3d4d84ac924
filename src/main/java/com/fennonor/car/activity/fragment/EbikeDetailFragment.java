/*
 * Shows one bike's details in a sliding-up panel that opens to an anchor height and removes the
 * fragment when it is slid fully closed. The caller must hand over the Ebike through setEbike
 * before the activity-created step. At that step onActivityCreated computes the anchor fraction,
 * wires the panel listener and then calls fillView, which writes the bike's serial, mileage,
 * battery, network, lock status, fault string and report time into the bound views. onResume then
 * slides the panel to that anchor, and a back press collapses it.
 */
package com.fennonor.car.activity.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.FragmentUtils;
import com.dalbetia.rkserverapi.model.Ebike;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.sothree.slidinguppanel.SlidingUpPanelAccess;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fennonor.car.R;
import com.fennonor.car.utils.BusinessCommon;
import com.fennonor.car.utils.ByteConvert;
import com.fennonor.car.utils.CHexConver;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.StringUtils;

public class EbikeDetailFragment extends BackHandledFragment {

    private static final String TAG = "EbikeListFragment";

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.sliding_layout) SlidingUpPanelLayout mLayout;
    @BindView(R.id.tvSN) TextView tvSN;
    @BindView(R.id.tvMileage) TextView tvMileage;
    @BindView(R.id.tvAnalyze) TextView tvAnalyze;
    @BindView(R.id.tvFault) TextView tvFault;
    @BindView(R.id.tvUser) TextView tvUser;
    @BindView(R.id.updateTime) TextView updateTime;
    @BindView(R.id.faultImage) ImageView faultImage;
    @BindView(R.id.lockImage) ImageView lockImage;
    @BindView(R.id.ebikeStatus) ImageView ebikeStatus;
    @BindView(R.id.gsmStatusImage) ImageView gsmStatusImage;
    @BindView(R.id.batteryProgressBar) ProgressBar batteryProgressBar;
    @BindView(R.id.btnBYJY) View btnBYJY;
    @BindView(R.id.btnWXZN) View btnWXZN;

    /**
     * Panel slide offset at the anchor, shared by the slide listener and onResume; the 0.5 default
     * is replaced in onActivityCreated.
     */
    private float popUpPercent = 0.5f;
    private Ebike ebike;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ebike_detail, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        super.initToolbar(toolbar);

        super.setToolbarTitle("车辆详情");

        // Anchor fraction = panel height / (visible window height − vertical_height_48). For
        // example, a 600px panel in a 1920px frame with a 144px dimension gives 600/1776 ≈ 0.34.
        Rect rect = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        popUpPercent = getResources().getDimensionPixelOffset(R.dimen.ebike_panel_height)/(float)(rect.height()-getResources().getDimensionPixelOffset(R.dimen.vertical_height_48));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());


        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                // Offset 0 means the panel is fully closed, so the fragment removes itself here
                // rather than in onBackPressed.
                if (slideOffset == 0f) {
                    FragmentUtils.removeFragment(EbikeDetailFragment.this);
                }

                // Toolbar alpha stays 0 up to the anchor, then rises linearly to 1 at full open.
                // For example, anchor 0.5 and offset 0.75 give (0.75−0.5)/0.5 = 0.5.
                float offset = 0;
                if(slideOffset > popUpPercent){
                    offset = slideOffset - popUpPercent;
                }
                offset = offset / (float)(1.0-popUpPercent);

                toolbar.setAlpha(offset);

                // Below the anchor the status image rises in proportion to the offset, reaching
                // the full vertical_height_56 at the anchor; for example, 168px, anchor 0.5 and
                // offset 0.25 give −84px. Above the anchor the lift stays fixed.
                if(slideOffset <= popUpPercent){
                    ebikeStatus.setTranslationY(-((int)(getResources().getDimensionPixelOffset(R.dimen.vertical_height_56)*(slideOffset / popUpPercent))));
                }else{
                    ebikeStatus.setTranslationY(-getResources().getDimensionPixelOffset(R.dimen.vertical_height_56));
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.i(TAG, "onPanelStateChanged " + newState);
            }
        });

        // Tapping the faded area outside the panel collapses it, the same as a back press.
        mLayout.setFadeOnClickListener(v -> {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        });

        btnBYJY.setOnClickListener(v -> {
        });

        btnWXZN.setOnClickListener(v -> {
        });

        tvUser.setOnClickListener(v -> {
        });

        // fillView dereferences ebike at once, so setEbike must have been called before this
        // point.
        fillView();

    }

    private void fillView(){
        tvSN.setText(ebike.getCcuSn());
        tvMileage.setText(Common.formatMilesString(Common.getBindTimeString(Common.getDateFromString(ebike.getCreateTime())) + " " + ebike.getOdo() + "km"));

        int battery = ebike.getBattery();
        // Red at 16 or below, yellow from 17 to 50, and the normal drawable above 50; the same
        // value then sets the bar's progress.
        if (battery <= 16) {
            batteryProgressBar.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.battery_red_progress));
        } else if (battery > 16 && battery <= 50) {
            batteryProgressBar.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.battery_yellow_progress));
        } else {
            batteryProgressBar.setProgressDrawable(getResources()
                    .getDrawable(R.drawable.battery_progress));
        }
        batteryProgressBar.setProgress(battery);

        if(ebike.isOnline()){
            gsmStatusImage.setImageResource(R.drawable.status_gsm_selected);
        }else{
            gsmStatusImage.setImageResource(R.drawable.status_gsm);
        }

        // Status codes 0 to 3 each pick their own icon; any other value shows the unknown icon.
        if (ebike.getStatus() == 0) {
            lockImage.setImageResource(R.drawable.status_lock_selected);
        }else if(ebike.getStatus() == 1){
            lockImage.setImageResource(R.drawable.status_unlock_selected);
        }else if(ebike.getStatus() == 2){
            lockImage.setImageResource(R.drawable.status_p_selected);
        }else if(ebike.getStatus() == 3){
            lockImage.setImageResource(R.drawable.status_d_selected);
        }else{
            lockImage.setImageResource(R.drawable.status_unknown);
        }

        if (TextUtils.isEmpty(ebike.getFault())) {
            faultImage.setVisibility(View.GONE);
        } else {
            String fault = ebike.getFault();
            // Characters 6–7 of the hex fault string are read as one byte and bits 1 and 2 are
            // cleared by the mask, whose byte cast sign-extends to ...F9 and keeps every other
            // bit. The byte is then written back as two lowercase hex digits: "a6" becomes 0xA6 &
            // 0xF9 = 0xA0, giving "a0". The string needs at least 8 characters or substring
            // throws.
            long byte7 = Long.parseLong(fault.substring(6, 8), 16);
            byte7 = byte7 & (byte)0xF9;
            fault = new StringBuilder(fault).
                    replace(6, 8,
                            StringUtils.leftPad(Long.toHexString(byte7), 2, "0")
                    ).toString();
            // The icon is hidden only when the masked string equals exactly twenty zeros, so a
            // fault string of any other length shows it.
            faultImage.setVisibility(fault.equals("00000000000000000000") ? View.GONE : View.VISIBLE);
        }

        tvAnalyze.setText("加载中...");

        if(faultImage.getVisibility() == View.GONE){
            tvFault.setText("没有故障");
            tvFault.setTextColor(getResources().getColor(R.color.text));
        }else{
            tvFault.setText("有故障");
            tvFault.setTextColor(getResources().getColor(R.color.red));
        }


        tvUser.setText("加载中...");
        updateTime.setText("更新于 " + ebike.getReportTime());

        // faultCode stays 0 when there is no fault string; otherwise it comes from the parsed
        // RK4103Fault passed through BusinessCommon.
        int faultCode = 0;
        if (!TextUtils.isEmpty(ebike.getFault())) {
            faultCode = BusinessCommon.afterFilterSignalException(this.parseFault(CHexConver.
                    hexStr2Bytes(ebike.getFault())));
        }


        // Source 0 or 1 picks the g or b drawable family, faultCode 1 picks the fault variant, and
        // online state picks the non-offline one. Any other source or faultCode leaves the image
        // unchanged.
        if(ebike.getSource() == 0 && faultCode == 0){
            if(ebike.isOnline()){
                ebikeStatus.setImageResource(R.drawable.car_loc_g);
            }else{
                ebikeStatus.setImageResource(R.drawable.car_loc_g_offline);
            }
        }else if(ebike.getSource() == 1 && faultCode == 0){
            if(ebike.isOnline()){
                ebikeStatus.setImageResource(R.drawable.car_loc_b);
            }else{
                ebikeStatus.setImageResource(R.drawable.car_loc_b_offline);
            }
        }else if(ebike.getSource() == 0 && faultCode == 1){
            if(ebike.isOnline()){
                ebikeStatus.setImageResource(R.drawable.car_loc_fault_g);
            }else{
                ebikeStatus.setImageResource(R.drawable.car_loc_fault_g_offline);
            }

        }else if(ebike.getSource() == 1 && faultCode == 1){
            if(ebike.isOnline()){
                ebikeStatus.setImageResource(R.drawable.car_loc_fault_b);
            }else{
                ebikeStatus.setImageResource(R.drawable.car_loc_fault_b_offline);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs 50 ms later on a Handler bound to the calling main thread's Looper. It sets the
        // anchor to the popUpPercent computed in onActivityCreated and slides the panel there.
        new Handler().postDelayed(() -> {
            mLayout.setAnchorPoint(popUpPercent);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
            SlidingUpPanelAccess.smoothSlideTo(mLayout, popUpPercent, 0);

        }, 50);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled; removal is left to the slide listener
        // once the offset reaches 0.
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        return true;
    }

    private RK4103Fault parseFault(byte[] bytes) {
        // A single zero byte is prepended to the raw bytes before conversion; on any of the caught
        // exceptions the trace is printed and null is returned.
        RK4103Fault obj = null;
        try {
            obj = RkFieldConverter.bytes2entity(new RK4103Fault(),
                    ByteConvert.byteMerger(new byte[]{0}, bytes));
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
        }

        return obj;
    }

    public Ebike getEbike() {
        return ebike;
    }

    public void setEbike(Ebike ebike) {
        this.ebike = ebike;
    }
}
