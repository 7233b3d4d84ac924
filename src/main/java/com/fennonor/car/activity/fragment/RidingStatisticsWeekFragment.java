/*
 * Shows four weekly riding charts (power, miles, speed and used time), first from cached
 * statistics and then from the server. Each time the fragment becomes visible, the charts are
 * styled, cached data is requested, and then server data is requested. A swipe refresh, shown only
 * to a logged-in user, repeats the server requests. Every request runs on the io scheduler and
 * delivers its list on the main thread to a setter that fills or updates one chart and installs an
 * axis formatter. The formatter turns each x index back into that record's date. Subscriptions go
 * through addSub and are cleared when the fragment is hidden.
 */
package com.fennonor.car.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.MilesStatistics;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.PowerStatistics;
import com.dalbetia.rkserverapi.model.SpeedStatistics;
import com.dalbetia.rkserverapi.model.UsedTimeStatistics;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.R;
import com.fennonor.car.utils.LoginManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Relies on UserVisibleFragment calling onVisibleToUserChanged, which starts all loading here;
 * onCreateView only inflates, binds and wires the refresh gesture.
 */
public class RidingStatisticsWeekFragment extends UserVisibleFragment {

    /**
     * Chart type codes passed to initLineChart, which uses them only to pick the colour set for
     * one chart.
     */
    public static final int POWER_STATISTICS_CHART = 1;
    public static final int MILES_STATISTICS_CHART = 2;
    public static final int SPEED_STATISTICS_CHART = 3;
    public static final int USEDTIME_STATISTICS_CHART = 4;
    /**
     * These views are injected by ButterKnife.bind in onCreateView, so the visibility callback and
     * the async setters can use them only after the view has been created.
     */
    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;
    @BindView(R.id.dayPowerChart)
    LineChart dayPowerChart;
    @BindView(R.id.dayMilesChart)
    LineChart dayMilesChart;
    @BindView(R.id.daySpeedChart)
    LineChart daySpeedChart;
    @BindView(R.id.dayUsedTimeChart)
    LineChart dayUsedTimeChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riding_statistics_week, container, false);
        ButterKnife.bind(this, view);
        // Sets the four colours the swipe-refresh spinner cycles through.
        ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // With no logged-in user, nothing is requested and the spinner is stopped at once,
                // so it does not stay stuck.
                if (LoginManager.checkLogin(getActivity())) {
                    // Only the used-time server request later stops the spinner; the other three
                    // update their charts without touching it.
                    loadServerDayPowerStatistics();
                    loadServerDayMilesStatistics();
                    loadServerDaySpeedStatistics();
                    loadServerDayUsedTimeStatistics();
                } else {
                    ptrLayout.setRefreshing(false);
                }
            }
        });
        return view;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        // The visible branch runs on every show, so charts are restyled and all eight requests are
        // issued again each time.
        if (isVisibleToUser) {
            // Styling comes before any data so that the no-data text and axis colours are in place
            // if a request returns nothing.
            initLineChart(dayPowerChart, POWER_STATISTICS_CHART);
            initLineChart(dayMilesChart, MILES_STATISTICS_CHART);
            initLineChart(daySpeedChart, SPEED_STATISTICS_CHART);
            initLineChart(dayUsedTimeChart, USEDTIME_STATISTICS_CHART);
            // Cache and server results for one chart go to the same setter, so whichever list
            // arrives last on the main thread is the one displayed.
            loadCacheDayPowerStatistics();
            loadCacheDayMilesStatistics();
            loadCacheDaySpeedStatistics();
            loadCacheDayUsedTimeStatistics();
            loadServerDayPowerStatistics();
            loadServerDayMilesStatistics();
            loadServerDaySpeedStatistics();
            loadServerDayUsedTimeStatistics();
        } else {
            // Hiding the fragment drops the pending subscriptions through clearSub, so late
            // results are not pushed into a hidden fragment.
            clearSub();
        }
    }


    /**
     * Reads the current unit's cached daily power list and passes it to setDayPowerStatistics;
     * with no current unit info it returns without subscribing.
     */
    private void loadCacheDayPowerStatistics() {
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ue == null) {
            return;
        }
        // The lookup runs on the io scheduler and the result is observed on the main thread,
        // because setDayPowerStatistics changes chart views.
        Subscription sub = RKServices.getUeService().getDayPowerStatistics(getActivity(), ue.getUeSn(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PowerStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    // A failed cache read is ignored; the chart keeps whatever it showed, and the
                    // server request may still fill it.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<PowerStatistics> statistics) {
                        setDayPowerStatistics(statistics);
                    }
                });
        // Registering the subscription lets clearSub cancel it when the fragment is hidden.
        addSub(sub);
    }


    /**
     * Applies the shared chart styling and then the colours for chartType; it only configures the
     * chart and never sets or clears its data.
     */
    private void initLineChart(LineChart lineChart, int chartType) {
        lineChart.getDescription().setEnabled(false);
        // Touch, drag, scale and pinch are all turned off, so the charts are display-only.
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        // if disabled, scaling can be done on x- and y-axis separately
        lineChart.setPinchZoom(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        // A chartType outside 1 to 4 skips every branch and leaves the library's default colours.
        if (chartType == POWER_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.purple));
            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_purple));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_purple));
        } else if (chartType == MILES_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.dark_blue));
            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_dark_blue));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_dark_blue));
        } else if (chartType == SPEED_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.green));
            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_green));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_green));
        } else if (chartType == USEDTIME_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.dark_orange));
            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_dark_orange));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_dark_orange));
        }

        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);
        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        // Only the left axis carries values; the right axis is hidden.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setForm(Legend.LegendForm.LINE);
        // This text shows until a setter gives the chart data, for example when both the cache and
        // the server return an empty list.
        lineChart.setNoDataText(getString(R.string.no_data1));
        lineChart.invalidate();
    }

    /**
     * Same flow as the power cache load, but for the current unit's daily miles, feeding
     * setDayMilesStatistics.
     */
    private void loadCacheDayMilesStatistics() {
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ue == null) {
            return;
        }
        Subscription sub = RKServices.getUeService().getDayMilesStatistics(getActivity(), ue.getUeSn(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MilesStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<MilesStatistics> statistics) {
                        setDayMilesStatistics(statistics);
                    }
                });
        addSub(sub);
    }

    /**
     * Unlike power and miles, this request takes no unit serial, so it runs without looking up the
     * current unit info.
     */
    private void loadCacheDaySpeedStatistics() {
        Subscription sub = RKServices.getUeService().getDaySpeedStatistics(getActivity(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SpeedStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SpeedStatistics> speedStatisticses) {
                        setDaySpeedStatistics(speedStatisticses);
                    }
                });
        addSub(sub);
    }

    /**
     * Cached daily used-time list; like the speed request it needs no unit serial and feeds
     * setDayUsedTimeStatistics.
     */
    private void loadCacheDayUsedTimeStatistics() {
        Subscription sub = RKServices.getUeService().getDayUsedTimeStatistics(getActivity(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UsedTimeStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UsedTimeStatistics> usedTimeStatisticses) {
                        setDayUsedTimeStatistics(usedTimeStatisticses);
                    }
                });
        addSub(sub);

    }

    /**
     * Server counterpart of loadCacheDayPowerStatistics; with no current unit info it returns
     * without subscribing and without stopping the refresh spinner.
     */
    private void loadServerDayPowerStatistics() {
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ue == null) {
            return;
        }
        Subscription sub = RKServices.getUeService().getDayPowerStatistics(getActivity(), ue.getUeSn(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PowerStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<PowerStatistics> statistics) {
                        setDayPowerStatistics(statistics);
                    }
                });
        addSub(sub);
    }

    /**
     * Server counterpart of the miles cache load, returning early in the same way when no unit
     * info is available.
     */
    private void loadServerDayMilesStatistics() {
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ue == null) {
            return;
        }
        Subscription sub = RKServices.getUeService().getDayMilesStatistics(getActivity(), ue.getUeSn(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MilesStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<MilesStatistics> statistics) {
                        setDayMilesStatistics(statistics);
                    }
                });
        addSub(sub);
    }

    /**
     * Server request for daily speed; errors are ignored and the refresh spinner is left to the
     * used-time request.
     */
    private void loadServerDaySpeedStatistics() {
        Subscription sub = RKServices.getUeService().getDaySpeedStatistics(getActivity(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<SpeedStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<SpeedStatistics> speedStatisticses) {
                        setDaySpeedStatistics(speedStatisticses);
                    }
                });
        addSub(sub);
    }

    /**
     * This is the request whose callbacks end a swipe refresh, either on error or when the list
     * arrives.
     */
    private void loadServerDayUsedTimeStatistics() {
        Subscription sub = RKServices.getUeService().getDayUsedTimeStatistics(getActivity(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UsedTimeStatistics>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<UsedTimeStatistics> usedTimeStatisticses) {
                        // The spinner is stopped before the chart is updated, so it stops even if
                        // the list turns out empty and the setter does nothing.
                        ptrLayout.setRefreshing(false);
                        setDayUsedTimeStatistics(usedTimeStatisticses);
                    }
                });
        addSub(sub);
    }

    /**
     * Turns the power list into chart points; a null or empty list returns at once and leaves the
     * chart as it was, including its no-data text.
     */
    private void setDayPowerStatistics(List<PowerStatistics> powerStatistics) {
        if (powerStatistics != null && powerStatistics.size() > 0) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            // Each record becomes the point (i, value), so the x value is the list index, not a
            // date; the formatter maps it back. Example: three records give x values 0, 1 and 2.
            for (int i = 0; i < powerStatistics.size(); i++) {
                PowerStatistics powerStatistic = powerStatistics.get(i);
                // The power value passes through Float.valueOf before it becomes the point's y
                // value.
                float val = Float.valueOf(powerStatistic.getPower());
                values.add(new Entry(i, val));
            }
            XAxis xAxis = dayPowerChart.getXAxis();
            // A new formatter is installed on every update so the axis labels index into the same
            // list that produced the points.
            xAxis.setValueFormatter(new PowerStatisticsChartAxisVauleFormatter(powerStatistics));
            // When the chart already holds a data set, only its values are replaced and both the
            // data and the chart are notified, so the bounds are recalculated and the original
            // styling is kept.
            if (dayPowerChart.getData() != null &&
                    dayPowerChart.getData().getDataSetCount() > 0) {
                // Only the first data set is ever used, since the else branch creates exactly one.
                LineDataSet set1 = (LineDataSet) dayPowerChart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawCircles(true);
                set1.setDrawValues(false);
                dayPowerChart.getData().notifyDataChanged();
                dayPowerChart.notifyDataSetChanged();
            } else {

                // First fill of this chart: build the one styled data set with a line, filled
                // circles, no value labels and a filled area under the curve.
                LineDataSet set = new LineDataSet(values, "周耗电");
                set.setColor(getResources().getColor(R.color.purple));
                set.setCircleColor(getResources().getColor(R.color.alph_87_purple));
                set.setDrawIcons(false);
                set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set.setDrawCircles(true);
                set.setDrawValues(false);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setValueTextSize(9f);
                set.setDrawFilled(true);
                set.setFormLineWidth(1f);
                set.setFormSize(15.f);
                // Drawable fills are used only on API 18 and above; older versions fall back to a
                // solid black fill colour.
                if (Utils.getSDKInt() >= 18) {

                    set.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_purple));
                } else {
                    set.setFillColor(Color.BLACK);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set); // add the datasets
                LineData data = new LineData(dataSets);
                dayPowerChart.setData(data);
            }

            // postInvalidate requests a redraw and can be called from any thread, though this
            // setter runs on the main thread.
            dayPowerChart.postInvalidate();
        }
    }


    /**
     * Labels the x axis with dates from the list the points were built from, holding a reference
     * to that list rather than a copy.
     */
    public class PowerStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        List<PowerStatistics> mPowerStatisticses;

        /**
         * The parse pattern reads year-month-day text and the output pattern writes month/day;
         * each formatter owns its own pair of SimpleDateFormat objects.
         */
        DateFormat parseDf;

        DateFormat mdDateFormat;


        public PowerStatisticsChartAxisVauleFormatter(List<PowerStatistics> powerStatisticses) {
            mPowerStatisticses = powerStatisticses;
            parseDf = new SimpleDateFormat("yyyy-MM-dd");
            mdDateFormat = new SimpleDateFormat("MM/dd");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The axis value is cast to int, which truncates toward zero: 2.7 gives record 2 and
            // -0.5 gives record 0, while 3.0 on a three-item list fails the bounds check and gets
            // an empty label.
            if (mPowerStatisticses != null && (int) value >= 0 && (int) value < mPowerStatisticses.size()) {
                //锁定index
                PowerStatistics record = mPowerStatisticses.get((int) value);
                try {
                    // Parsing reads from the start of the time string and ignores any trailing
                    // characters, so a timestamp that begins with year-month-day text still
                    // produces a month/day label.
                    return mdDateFormat.format(parseDf.parse(record.getTime()));
                } catch (ParseException e) {
                    // When the time text does not parse, the stack trace is printed and the label
                    // falls through to the empty string.
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Same steps as setDayPowerStatistics, applied to the miles chart with the miles value as y
     * and its own colours and fill drawable.
     */
    private void setDayMilesStatistics(List<MilesStatistics> milesStatistics) {
        if (milesStatistics != null && milesStatistics.size() > 0) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            for (int i = 0; i < milesStatistics.size(); i++) {
                MilesStatistics milesStatistic = milesStatistics.get(i);
                float val = Float.valueOf(milesStatistic.getMiles());
                values.add(new Entry(i, val));
            }
            XAxis xAxis = dayMilesChart.getXAxis();
            xAxis.setValueFormatter(new MilesStatisticsChartAxisVauleFormatter(milesStatistics));
            if (dayMilesChart.getData() != null &&
                    dayMilesChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) dayMilesChart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawCircles(true);
                set1.setDrawValues(false);
                dayMilesChart.getData().notifyDataChanged();
                dayMilesChart.notifyDataSetChanged();
            } else {

                LineDataSet set = new LineDataSet(values, "周里程");
                set.setColor(getResources().getColor(R.color.dark_blue));
                set.setCircleColor(getResources().getColor(R.color.alph_87_blue));
                set.setDrawIcons(false);
                set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set.setDrawCircles(true);
                set.setDrawValues(false);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setValueTextSize(9f);
                set.setDrawFilled(true);
                set.setFormLineWidth(1f);
                set.setFormSize(15.f);
                if (Utils.getSDKInt() >= 18) {

                    set.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue));
                } else {
                    set.setFillColor(Color.BLACK);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set); // add the datasets
                LineData data = new LineData(dataSets);
                dayMilesChart.setData(data);
            }

            dayMilesChart.postInvalidate();
        }
    }

    /**
     * Same index-to-date mapping as the power formatter, reading the time from miles records.
     */
    public class MilesStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        List<MilesStatistics> mMilesStatisticses;

        DateFormat parseDf;

        DateFormat mdDateFormat;


        public MilesStatisticsChartAxisVauleFormatter(List<MilesStatistics> milesStatisticses) {
            mMilesStatisticses = milesStatisticses;
            parseDf = new SimpleDateFormat("yyyy-MM-dd");
            mdDateFormat = new SimpleDateFormat("MM/dd");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Example: with seven records, axis values from 0 up to just under 7 map to records 0
            // through 6; anything else yields an empty label.
            if (mMilesStatisticses != null && (int) value >= 0 && (int) value < mMilesStatisticses.size()) {
                //锁定index
                MilesStatistics record = mMilesStatisticses.get((int) value);
                try {
                    return mdDateFormat.format(parseDf.parse(record.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Same steps as the power setter, applied to the speed chart with the speed value as y.
     */
    private void setDaySpeedStatistics(List<SpeedStatistics> speedStatistics) {
        if (speedStatistics != null && speedStatistics.size() > 0) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            for (int i = 0; i < speedStatistics.size(); i++) {
                SpeedStatistics speedStatistic = speedStatistics.get(i);
                float val = Float.valueOf(speedStatistic.getSpeed());
                values.add(new Entry(i, val));
            }
            XAxis xAxis = daySpeedChart.getXAxis();
            xAxis.setValueFormatter(new SpeedStatisticsChartAxisVauleFormatter(speedStatistics));
            if (daySpeedChart.getData() != null &&
                    daySpeedChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) daySpeedChart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawCircles(true);
                set1.setDrawValues(false);
                daySpeedChart.getData().notifyDataChanged();
                daySpeedChart.notifyDataSetChanged();
            } else {

                LineDataSet set = new LineDataSet(values, "周速度");
                set.setColor(getResources().getColor(R.color.green));
                set.setCircleColor(getResources().getColor(R.color.alph_87_green));
                set.setDrawIcons(false);
                set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set.setDrawCircles(true);
                set.setDrawValues(false);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setValueTextSize(9f);
                set.setDrawFilled(true);
                set.setFormLineWidth(1f);
                set.setFormSize(15.f);
                if (Utils.getSDKInt() >= 18) {

                    set.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_green));
                } else {
                    set.setFillColor(Color.BLACK);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set); // add the datasets
                LineData data = new LineData(dataSets);
                daySpeedChart.setData(data);
            }

            daySpeedChart.postInvalidate();
        }
    }

    /**
     * Same index-to-date mapping, reading the time from speed records.
     */
    public class SpeedStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        List<SpeedStatistics> mSpeedStatistics;

        DateFormat parseDf;

        DateFormat mdDateFormat;


        public SpeedStatisticsChartAxisVauleFormatter(List<SpeedStatistics> speedStatisticses) {
            mSpeedStatistics = speedStatisticses;
            parseDf = new SimpleDateFormat("yyyy-MM-dd");
            mdDateFormat = new SimpleDateFormat("MM/dd");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (mSpeedStatistics != null && (int) value >= 0 && (int) value < mSpeedStatistics.size()) {
                //锁定index
                SpeedStatistics record = mSpeedStatistics.get((int) value);
                try {
                    return mdDateFormat.format(parseDf.parse(record.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Same steps as the power setter, applied to the used-time chart with the total time as y.
     */
    private void setDayUsedTimeStatistics(List<UsedTimeStatistics> usedTimeStatistics) {
        if (usedTimeStatistics != null && usedTimeStatistics.size() > 0) {
            ArrayList<Entry> values = new ArrayList<Entry>();
            for (int i = 0; i < usedTimeStatistics.size(); i++) {
                UsedTimeStatistics usedTimeStatistic = usedTimeStatistics.get(i);
                // The total time passes through Float.valueOf before it becomes the point's y
                // value.
                float val = Float.valueOf(usedTimeStatistic.getTotalTime());
                values.add(new Entry(i, val));
            }
            XAxis xAxis = dayUsedTimeChart.getXAxis();
            xAxis.setValueFormatter(new UsedTimeStatisticsChartAxisVauleFormatter(usedTimeStatistics));
            if (dayUsedTimeChart.getData() != null &&
                    dayUsedTimeChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) dayUsedTimeChart.getData().getDataSetByIndex(0);
                set1.setValues(values);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawCircles(true);
                set1.setDrawValues(false);
                dayUsedTimeChart.getData().notifyDataChanged();
                dayUsedTimeChart.notifyDataSetChanged();
            } else {

                LineDataSet set = new LineDataSet(values, "周用时");
                set.setColor(getResources().getColor(R.color.dark_orange));
                set.setCircleColor(getResources().getColor(R.color.alph_87_dark_orange));
                set.setDrawIcons(false);
                set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set.setDrawCircles(true);
                set.setDrawValues(false);
                set.setLineWidth(1f);
                set.setCircleRadius(3f);
                set.setDrawCircleHole(false);
                set.setValueTextSize(9f);
                set.setDrawFilled(true);
                set.setFormLineWidth(1f);
                set.setFormSize(15.f);
                if (Utils.getSDKInt() >= 18) {

                    set.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_orange));
                } else {
                    set.setFillColor(Color.BLACK);
                }
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(set); // add the datasets
                LineData data = new LineData(dataSets);
                dayUsedTimeChart.setData(data);
            }

            dayUsedTimeChart.postInvalidate();
        }
    }

    /**
     * Same index-to-date mapping, reading the time from used-time records.
     */
    public class UsedTimeStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        List<UsedTimeStatistics> mUsedTimeStatistics;

        DateFormat parseDf;

        DateFormat mdDateFormat;


        public UsedTimeStatisticsChartAxisVauleFormatter(List<UsedTimeStatistics> usedTimeStatisticses) {
            mUsedTimeStatistics = usedTimeStatisticses;
            parseDf = new SimpleDateFormat("yyyy-MM-dd");
            mdDateFormat = new SimpleDateFormat("MM/dd");
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // A null list or an index outside it returns an empty label rather than throwing.
            if (mUsedTimeStatistics != null && (int) value >= 0 && (int) value < mUsedTimeStatistics.size()) {
                //锁定index
                UsedTimeStatistics record = mUsedTimeStatistics.get((int) value);
                try {
                    return mdDateFormat.format(parseDf.parse(record.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }
}
