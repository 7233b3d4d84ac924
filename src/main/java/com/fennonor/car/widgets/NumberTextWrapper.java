/*
 * Animates a number shown in a TextView from its current value, or from 0 when the text is empty,
 * to a target over 500 ms, writing each frame with two decimals.
 */
package com.fennonor.car.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberTextWrapper {

    private float number;

    /**
     * US symbols keep the decimal separator a dot, so Float.parseFloat can read the text back on
     * the next call.
     */
    private DecimalFormat decimalFormat=new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    private ObjectAnimator objectAnimator;

    public void setText(final TextView tv, float to) {
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }

        // The animator drives the "number" property through setNumber.
        objectAnimator = ObjectAnimator.ofFloat(this, "number", new float[]{(!TextUtils.isEmpty(tv.getText().toString()))?Float.parseFloat(tv.getText().toString()):0f, to});

        objectAnimator.setDuration(500);

        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float number = (float) animation.getAnimatedValue();

                tv.setText(decimalFormat.format(number));
            }
        });

        objectAnimator.start();
    }

    public void setNumber(float number) {
        this.number=number;
    }
}
