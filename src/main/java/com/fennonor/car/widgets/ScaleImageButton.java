package com.fennonor.car.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round action button of the remote-control sheet that shrinks a little when pressed and shows
 * an on/off state (on: full colour, off: faded). A press hands the listener the state the button
 * had and shows the other one until the caller sets the outcome with statusOn()/statusOff().
 */
public class ScaleImageButton extends AppCompatImageView {

    public interface ScaleImageButtonClickListener {
        void onClick(boolean isOn);
    }

    private static final float PRESSED_SCALE = 0.9f;
    private boolean on = true;
    private ScaleImageButtonClickListener listener;

    public ScaleImageButton(Context context) {
        this(context, null);
    }

    public ScaleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        showStatus();
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasOn = on;
                on = !wasOn;
                showStatus();
                if (listener != null) {
                    listener.onClick(wasOn);
                }
            }
        });
    }

    public void setScaleImageButtonClickListener(ScaleImageButtonClickListener listener) {
        this.listener = listener;
    }

    public void statusOn() {
        on = true;
        showStatus();
    }

    public void statusOff() {
        on = false;
        showStatus();
    }

    private void showStatus() {
        setSelected(on);
        setAlpha(on ? 1f : 0.5f);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        float scale = pressed ? PRESSED_SCALE : 1f;
        animate().scaleX(scale).scaleY(scale).setDuration(100).start();
    }
}
