/*
 * Fills the fragment's swipe-refresh layout and its four chart fields from a view source, then
 * clears them on unbind. The constructor does all the lookups, and unbind may run only once for
 * each binding.
 */
package com.fennonor.car.activity.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.github.mikephil.charting.charts.LineChart;
import com.fennonor.car.R;

public class UserStatisticsFragment_ViewBinding<T extends UserStatisticsFragment>
        implements Unbinder {
    protected T target;

    public UserStatisticsFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Each lookup requires the id to exist in the source as the named type; the quoted field
        // name identifies the lookup when it fails.
        target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
        target.dayPowerChart = finder.findRequiredViewAsType(source, R.id.dayPowerChart, "field 'dayPowerChart'", LineChart.class);
        target.dayMilesChart = finder.findRequiredViewAsType(source, R.id.dayMilesChart, "field 'dayMilesChart'", LineChart.class);
        target.daySpeedChart = finder.findRequiredViewAsType(source, R.id.daySpeedChart, "field 'daySpeedChart'", LineChart.class);
        target.dayUsedTimeChart = finder.findRequiredViewAsType(source, R.id.dayUsedTimeChart, "field 'dayUsedTimeChart'", LineChart.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.ptrLayout = null;
        target.dayPowerChart = null;
        target.dayMilesChart = null;
        target.daySpeedChart = null;
        target.dayUsedTimeChart = null;

        this.target = null;
    }
}
