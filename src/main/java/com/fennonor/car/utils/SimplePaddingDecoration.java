/*
 * Converts an 8dp gap to pixels once, at construction, and reports it as the bottom offset of each
 * child the RecyclerView asks about.
 */
package com.fennonor.car.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a small gap (8dp) under each item of a list.
 */
public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;

    public SimplePaddingDecoration(Context context) {
        // Rounds to the nearest pixel: at density 2.75, 8 × 2.75 + 0.5 = 22.5, which the cast cuts
        // to 22.
        dividerHeight = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = dividerHeight;
    }
}
