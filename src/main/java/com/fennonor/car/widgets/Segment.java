package com.fennonor.car.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A three-tab segmented control. The tabs are the layout's first three child views (usually
 * TextViews with the tab names); the chosen one is selected (setSelected), so a selector
 * background or text colour marks it. Tapping a tab selects it and reports its index (0-2).
 */
public class Segment extends LinearLayout {

    public interface SegmentItemSelectedListener {
        void onSegmentItemSelected(int index);
    }

    private static final int TAB_COUNT = 3;
    private SegmentItemSelectedListener listener;

    public Segment(Context context) {
        this(context, null);
    }

    public Segment(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < Math.min(TAB_COUNT, getChildCount()); i++) {
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onSegmentItemSelected(index);
                    }
                }
            });
        }
        select(0);
    }

    public void setSegmentItemSelectedListener(SegmentItemSelectedListener listener) {
        this.listener = listener;
    }

    public void selectTab1() {
        select(0);
    }

    public void selectTab2() {
        select(1);
    }

    public void selectTab3() {
        select(2);
    }

    private void select(int index) {
        for (int i = 0; i < Math.min(TAB_COUNT, getChildCount()); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
