/*
 * Interpolates a float linearly from start to end, switching to a sine arch once the value reaches
 * zero or below.
 */
package com.fennonor.car.widgets;

import android.animation.TypeEvaluator;
import android.util.Log;

public class KickBackEvaluator implements TypeEvaluator<Float> {

    float mDuration = 0f;

    public void setDuration(float duration){
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        Log.d("kick:", String.valueOf(fraction));
        float result = startValue - (startValue - endValue) * fraction;
        // Start 1, end -1 and fraction 0.5 give 0, so sin(0.5π) = 1 is returned.
        if (result > 0)
            return result;
        else
            return calculate(fraction);
    }

    public Float calculate(float fraction){
        return (float) Math.sin(fraction * (float) Math.PI);
    }
}
