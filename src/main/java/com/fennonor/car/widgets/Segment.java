/*
 * Decides once, after inflation, whether to use the layout's children or build three equal-width
 * text tabs of its own, then sets a click listener on each and selects the first. Titles for its
 * own tabs are filled in only on attach, and only when the parent also holds a ViewPager with an
 * adapter. The chosen index lives in one field that select() updates, restyling all three tabs
 * each time.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.car.R;

/**
 * A three-tab segmented control over a ViewPager. The tabs are the layout's child views when it
 * gives three, else three text tabs named after the page titles of the ViewPager beside it. The
 * chosen tab is selected (setSelected) and, for the text tabs, drawn in blue. Tapping a tab
 * selects it and reports its index (0-2).
 */
public class Segment extends LinearLayout {

    public interface SegmentItemSelectedListener {
        void onSegmentItemSelected(int index);
    }

    private static final int TAB_COUNT = 3;
    private SegmentItemSelectedListener listener;
    private boolean ownTabs;
    private int selected;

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
        // With fewer than three inflated children, all of them are removed and replaced; with
        // three or more, the first three serve as tabs and any others get no listener.
        if (getChildCount() < TAB_COUNT) {
            ownTabs = true;
            removeAllViews();
            for (int i = 0; i < TAB_COUNT; i++) {
                TextView tab = new TextView(getContext());
                tab.setGravity(Gravity.CENTER);
                // A width of 0 with weight 1 splits the row into equal thirds.
                addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }
        }
        for (int i = 0; i < TAB_COUNT; i++) {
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
        // Tab 0 starts selected; unlike a tap, this does not call the listener.
        select(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only the built tabs get titles; the search covers this view's siblings and stops at the
        // first ViewPager, even if its adapter is null.
        if (ownTabs && getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                if (parent.getChildAt(i) instanceof ViewPager) {
                    PagerAdapter adapter = ((ViewPager) parent.getChildAt(i)).getAdapter();
                    // At most three titles are read, fewer if the adapter has fewer pages; a tab
                    // that already has text keeps it, so attaching again does not overwrite it.
                    for (int t = 0; adapter != null && t < Math.min(TAB_COUNT, adapter.getCount()); t++) {
                        TextView tab = (TextView) getChildAt(t);
                        if (TextUtils.isEmpty(tab.getText())) {
                            tab.setText(adapter.getPageTitle(t));
                        }
                    }
                    break;
                }
            }
        }
    }

    public void setSegmentItemSelectedListener(SegmentItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The selectTab methods change only the highlight; the listener is not told.
     */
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
        selected = index;
        for (int i = 0; i < TAB_COUNT; i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == selected);
            if (ownTabs) {
                ((TextView) tab).setTextColor(getResources().getColor(i == selected ? android.R.color.white : R.color.text));
                tab.setBackgroundColor(getResources().getColor(i == selected ? R.color.dark_blue : android.R.color.white));
            }
        }
    }
}
