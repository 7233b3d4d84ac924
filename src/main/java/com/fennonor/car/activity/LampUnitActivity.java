/*
 * Shows a fault report for ten circuits, read from an RK4103Fault passed in the launching Intent
 * under the key "FAULT". onCreate inflates the layout, lets ButterKnife fill the annotated view
 * fields, sets up the toolbar through the base class, and only then calls initFault, which needs
 * those fields to be non-null. For each item initFault reads flags whose getters start with getCb
 * and getSc, where a Cb flag of 1 adds the text 断路 and an Sc flag of 1 adds 过载. It then sets an
 * error or ok icon, writes the bracketed text into the matching note, and for all items but the
 * ninth hides one LinearLayout when no flag is set.
 */
package com.fennonor.car.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.fennonor.car.R;

/**
 * The fields below are written by LampUnitActivity_ViewBinding during ButterKnife.bind. They stay
 * null until onCreate binds them, so nothing may touch them earlier.
 */
public class LampUnitActivity extends BaseActivity {

    /**
     * Each noteN/faultImageN pair belongs to item N in initFault order: 1 near light, 2 beam, 3
     * taillight, 4 brake light, 5 to 8 the front and back, left and right turn lights, 9 horn, and
     * 10 the three background-light lines.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.note1)
    TextView note1;
    @BindView(R.id.faultImage1)
    ImageView faultImage1;
    @BindView(R.id.note2)
    TextView note2;
    @BindView(R.id.faultImage2)
    ImageView faultImage2;
    @BindView(R.id.note3)
    TextView note3;
    @BindView(R.id.faultImage3)
    ImageView faultImage3;
    @BindView(R.id.note4)
    TextView note4;
    @BindView(R.id.faultImage4)
    ImageView faultImage4;
    @BindView(R.id.note5)
    TextView note5;
    @BindView(R.id.faultImage5)
    ImageView faultImage5;
    @BindView(R.id.note6)
    TextView note6;
    @BindView(R.id.faultImage6)
    ImageView faultImage6;
    @BindView(R.id.note7)
    TextView note7;
    @BindView(R.id.faultImage7)
    ImageView faultImage7;
    @BindView(R.id.note8)
    TextView note8;
    @BindView(R.id.faultImage8)
    ImageView faultImage8;
    @BindView(R.id.note9)
    TextView note9;
    @BindView(R.id.faultImage9)
    ImageView faultImage9;
    @BindView(R.id.note10)
    TextView note10;
    @BindView(R.id.faultImage10)
    ImageView faultImage10;
    /**
     * initFault hides each of these layouts when its item reports no fault, pairing jgd_layout
     * with item 1 through xcd_layout with item 10; no layout is tied to item 9.
     */
    @BindView(R.id.jgd_layout)
    LinearLayout jgd_layout;
    @BindView(R.id.ygd_layout)
    LinearLayout ygd_layout;
    @BindView(R.id.wd_layout)
    LinearLayout wd_layout;
    @BindView(R.id.sc_layout)
    LinearLayout sc_layout;
    @BindView(R.id.zqzd_layout)
    LinearLayout zqzd_layout;
    @BindView(R.id.yqzd_layout)
    LinearLayout yqzd_layout;
    @BindView(R.id.zhzd_layout)
    LinearLayout zhzd_layout;
    @BindView(R.id.yhzd_layout)
    LinearLayout yhzd_layout;
    @BindView(R.id.xcd_layout)
    LinearLayout xcd_layout;

    /**
     * Order matters here: setContentView must run before ButterKnife.bind so the views exist, and
     * bind must run before initToolbar and initFault, which dereference the bound fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lamp_unit);
        ButterKnife.bind(this);
        initToolbar(toolbar);
        // The launching Intent must carry extras, and the "FAULT" entry must be an RK4103Fault or
        // absent. A missing entry makes getSerializable return null, which initFault ignores.
        initFault((RK4103Fault) getIntent().getExtras().getSerializable("FAULT"));
    }

    /**
     * Every item follows the same pattern. A flag counts only when it equals exactly 1, so any
     * other value reads as no fault. Each message starts from an empty string, and the
     * TextUtils.isEmpty check decides whether a comma goes before the next label, so a message
     * never starts with a comma.
     */
    public void initFault(RK4103Fault fault) {
        // With a null fault nothing changes, so the icons, notes and layouts keep their inflated
        // state.
        if (fault != null) {
            if (fault.getCbNearLight() == 1
                    || fault.getScNearLight() == 1) {
                faultImage1.setImageResource(R.drawable.check_item_error);
                // Example: Cb=1 and Sc=1 give note1 the text "(断路,过载)", while Cb=0 and Sc=1 give
                // "(过载)". With both flags off the else branch runs, so a note is never set to
                // "()".
                String errorMessage = "";
                if (fault.getCbNearLight() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScNearLight() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note1.setText("(" + errorMessage + ")");
            } else {
                faultImage1.setImageResource(R.drawable.check_item_ok);
                // This branch is the only place visibility changes, so an item with a fault keeps
                // its layout as inflated.
                jgd_layout.setVisibility(View.GONE);
            }

            if (fault.getCbBeam() == 1
                    || fault.getScBeam() == 1) {
                faultImage2.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbBeam() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScBeam() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note2.setText("(" + errorMessage + ")");
            } else {
                faultImage2.setImageResource(R.drawable.check_item_ok);
                ygd_layout.setVisibility(View.GONE);
            }

            if (fault.getCbTaillight() == 1
                    || fault.getScTaillight() == 1) {
                faultImage3.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbTaillight() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScTaillight() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note3.setText("(" + errorMessage + ")");
            } else {
                faultImage3.setImageResource(R.drawable.check_item_ok);
                wd_layout.setVisibility(View.GONE);
            }


            if (fault.getCbBrakeLight() == 1
                    || fault.getScBrakeLight() == 1) {
                faultImage4.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbBrakeLight() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScBrakeLight() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note4.setText("(" + errorMessage + ")");
            } else {
                faultImage4.setImageResource(R.drawable.check_item_ok);
                sc_layout.setVisibility(View.GONE);
            }

            if (fault.getCbFrontLeftTurn() == 1
                    || fault.getScFrontLeftTurn() == 1) {
                faultImage5.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbFrontLeftTurn() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScFrontLeftTurn() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note5.setText("(" + errorMessage + ")");
            } else {
                faultImage5.setImageResource(R.drawable.check_item_ok);
                zqzd_layout.setVisibility(View.GONE);
            }

            if (fault.getCbFrontRightTurn() == 1
                    || fault.getScFrontRightTurn() == 1) {
                faultImage6.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbFrontRightTurn() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScFrontRightTurn() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note6.setText("(" + errorMessage + ")");
            } else {
                faultImage6.setImageResource(R.drawable.check_item_ok);
                yqzd_layout.setVisibility(View.GONE);
            }


            if (fault.getCbBackLeftTurn() == 1
                    || fault.getScBackLeftTurn() == 1) {
                faultImage7.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbBackLeftTurn() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScBackLeftTurn() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note7.setText("(" + errorMessage + ")");
            } else {
                faultImage7.setImageResource(R.drawable.check_item_ok);
                zhzd_layout.setVisibility(View.GONE);
            }

            if (fault.getCbBackRightTurn() == 1
                    || fault.getScBackRightTurn() == 1) {
                faultImage8.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbBackRightTurn() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScBackRightTurn() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note8.setText("(" + errorMessage + ")");
            } else {
                faultImage8.setImageResource(R.drawable.check_item_ok);
                yhzd_layout.setVisibility(View.GONE);
            }


            if (fault.getCbHornFault() == 1
                    || fault.getScHornFault() == 1) {
                faultImage9.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";
                if (fault.getCbHornFault() == 1) {
                    errorMessage += "断路";
                }
                if (fault.getScHornFault() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "过载" : ",过载");
                }
                note9.setText("(" + errorMessage + ")");
            } else {
                // Unlike the other nine items, this ok branch hides nothing, so item 9's views
                // keep their inflated visibility.
                faultImage9.setImageResource(R.drawable.check_item_ok);
            }

            // Item 10 is faulted if any of six flags equals 1: one Cb flag and one Sc flag for
            // each of the three lines.
            if (fault.getCbBackgroundLight1() == 1
                    || fault.getCbBackgroundLight2() == 1
                    || fault.getCbBackgroundLight3() == 1
                    || fault.getScBackgroundLight1() == 1
                    || fault.getScBackgroundLight2() == 1
                    || fault.getScBackgroundLight3() == 1) {
                faultImage10.setImageResource(R.drawable.check_item_error);
                String errorMessage = "";

                if (fault.getCbBackgroundLight1() == 1) {
                    // Only this first label can skip the isEmpty check, because the message is
                    // still empty at this point.
                    errorMessage += "线路1断路";
                }
                if (fault.getScBackgroundLight1() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "线路1过载" : ",线路1过载");
                }
                if (fault.getCbBackgroundLight2() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "线路2断路" : ",线路2断路");
                }
                if (fault.getScBackgroundLight2() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "线路2过载" : ",线路2过载");
                }
                if (fault.getCbBackgroundLight3() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "线路3断路" : ",线路3断路");
                }
                if (fault.getScBackgroundLight3() == 1) {
                    errorMessage += (TextUtils.isEmpty(errorMessage) ? "线路3过载" : ",线路3过载");
                }
                note10.setText("(" + errorMessage + ")");
            } else {
                faultImage10.setImageResource(R.drawable.check_item_ok);
                xcd_layout.setVisibility(View.GONE);
            }
        }
    }
}
