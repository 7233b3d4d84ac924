/*
 * Shows riding statistics for the current user: six totals in text views, plus two line charts of
 * today's power use and speed, inside a pull-to-refresh layout with spinners for switching between
 * devices. When the page becomes visible, both charts are configured and initData runs. After a
 * login check, initData loads cached values first and then requests the same data from the server;
 * only the server round also fetches speed. Each chart list is stored by its getCcuSn value in
 * todayPowersMap or todaySpeedMap, and the spinners redraw a chart from those maps. Chart x values
 * are list indices, which the inner formatter classes turn back into that element's HH:mm time.
 */
package com.fennonor.car.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.dalbetia.rkserverapi.RKServices;
import com.dalbetia.rkserverapi.common.DataSource;
import com.dalbetia.rkserverapi.model.RideMilesStatistic;
import com.dalbetia.rkserverapi.model.RideSpeedStatistic;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.po.TodayPowerStatistics;
import com.dalbetia.rkserverapi.po.TodayPowers;
import com.dalbetia.rkserverapi.po.TodaySpeed;
import com.dalbetia.rkserverapi.po.TodaySpeedStatistics;
import com.dalbetia.rkserverapi.resp.TodayRideStatisticsResp;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.model.MessageEvent;
import com.fennonor.car.utils.Common;
import com.fennonor.car.utils.LoginManager;

import io.realm.RealmList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All loading is driven by the onVisibleToUserChanged callback of UserVisibleFragment, not by
 * onCreateView; hiding the page calls clearSub, the counterpart of the addSub calls that wrap each
 * request here.
 */
public class RidingStatisticsFragment extends UserVisibleFragment {

    @BindView(R.id.totalPower)
    TextView totalPower;

    @BindView(R.id.totalMiles)
    TextView totalMiles;

    @BindView(R.id.totalRideTime)
    TextView totalRideTime;

    @BindView(R.id.todayPower)
    TextView todayPower;

    @BindView(R.id.todayMiles)
    TextView todayMiles;

    @BindView(R.id.todayRideTime)
    TextView todayRideTime;

    @BindView(R.id.todayPowerSpinner)
    MaterialSpinner todayPowerSpinner;

    @BindView(R.id.todaySpeedSpinner)
    MaterialSpinner todaySpeedSpinner;

    @BindView(R.id.todayPowerChart)
    LineChart todayPowerChart;

    @BindView(R.id.todaySpeedChart)
    LineChart todaySpeedChart;

    @BindView(R.id.ptr_layout)
    SwipeRefreshLayout ptrLayout;

    /**
     * Read again at every initData. Its getUeSn value picks which device's chart is drawn first;
     * when it is null, the first list element is drawn instead.
     */
    private UeInfo ueInfo;

    /**
     * Power points per device, keyed by getCcuSn and filled by both cache and server responses. A
     * later put for the same key replaces the earlier list, and the spinner listener reads entries
     * back from here.
     */
    private Map<String, RealmList<TodayPowers>> todayPowersMap = new HashMap<>();

    /**
     * Speed points per device, keyed the same way. Only server responses fill it, so speed spinner
     * selections find nothing until one arrives.
     */
    private Map<String, RealmList<TodaySpeed>> todaySpeedMap = new HashMap<>();

    /**
     * Type codes passed to initLineChart and initLineDataSet to choose colours, fill and data set
     * name; any other value skips all of those branches.
     */
    public static final int TODAY_POWER_STATISTICS_CHART = 1;

    public static final int TODAY_SPEED_STATISTICS_CHART = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_riding_statistics, container, false);
        // Binding must happen before any @BindView field is used below, or those fields are still
        // null.
        ButterKnife.bind(this, convertView);

        // One font object is created from the asset and shared by all six number views.
        Typeface normalFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/pt_din_condensed_cyrillic.ttf");
        todayMiles.setTypeface(normalFont);
        todayPower.setTypeface(normalFont);
        todayRideTime.setTypeface(normalFont);
        totalPower.setTypeface(normalFont);
        totalMiles.setTypeface(normalFont);
        totalRideTime.setTypeface(normalFont);

        todayPowerSpinner.setPadding(0, 0, 0, 0);
        todayPowerSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // The item text is a getCcuSn value from the latest response, so it doubles as the
                // map key. A key with no stored list leaves the chart as it is.
                List<TodayPowers> list = todayPowersMap.get(item);
                if (null != list) {
                    initTodayPowerStatistics(list);
                }
            }
        });

        todaySpeedSpinner.setPadding(0, 0, 0, 0);
        todaySpeedSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {

            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Same lookup as the power spinner, against the speed map.
                List<TodaySpeed> list = todaySpeedMap.get(item);
                if (null != list) {
                    initTodaySpeedStatistics(list);
                }
            }
        });

        ptrLayout.setColorSchemeResources(
                R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4
        );

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull reloads server data only, not the cache. When the login check fails the
                // indicator is stopped at once, because no request would stop it later.
                if (LoginManager.checkLogin(getActivity())) {
                    initRideData(ptrLayout);
                } else {
                    ptrLayout.setRefreshing(false);
                }
            }
        });

        return convertView;
    }

    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser, boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);

        if (isVisibleToUser) {
            // Both charts are styled again on every show, before initData sets their data.
            initLineChart(todayPowerChart, TODAY_POWER_STATISTICS_CHART);
            initLineChart(todaySpeedChart, TODAY_SPEED_STATISTICS_CHART);
            initData();
        } else {
            // Hiding the page calls clearSub, the counterpart of the addSub registrations made by
            // the loaders.
            clearSub();
        }
    }

    public void initData() {
        // ueInfo is read before the requests start, so their callbacks match device keys against
        // the current user.
        ueInfo = WisdomFennonorApplication.getCurrentUeInfo(this.getActivity());

        if (LoginManager.checkLogin(getActivity())) {
            // Cache and server requests both run on the io scheduler. Whichever response reaches
            // the main thread last decides what the views show.
            initCacheData();
            initRideData(ptrLayout);
        } else {
            // ptrLayout is null if this runs before onCreateView has bound the views.
            if (null != ptrLayout) {
                ptrLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registration is paired with unregistration in onDetach, so the bus holds this fragment
        // only while it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads ride totals and power charts with DataSource.CACHE; speed is not read here. Errors are
     * ignored, so a failed cache read leaves the views unchanged.
     */
    private void initCacheData() {
        //今日里程，时长，耗电
        addSub(RKServices.getUeService().getTodayRideStatistics(getContext(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TodayRideStatisticsResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TodayRideStatisticsResp todayRideStatisticsResp) {
                        initTodayRideStatistics(todayRideStatisticsResp);
                    }
                }));

        //耗电情况
        addSub(RKServices.getUeService().getTodayPowerStatistics(getContext(), DataSource.CACHE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TodayPowerStatistics>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<TodayPowerStatistics> todayPowersList) {
                        // A null or empty list changes nothing, so the chart keeps its earlier
                        // data or its no-data text.
                        if (null != todayPowersList && todayPowersList.size() > 0) {
                            //初始化
                            List<String> todayPowersItems = new ArrayList<>();
                            for (int i = 0; i < todayPowersList.size(); i++) {
                                TodayPowerStatistics todayPowerStatistics = todayPowersList.get(i);
                                // Items and map stay in step. If two elements share a getCcuSn,
                                // both appear in the spinner but the map keeps only the later
                                // chart.
                                todayPowersMap.put(todayPowerStatistics.getCcuSn(), todayPowerStatistics.getChart());
                                todayPowersItems.add(todayPowerStatistics.getCcuSn());
                            }

                            // Chart choice example: for elements with keys A and B, a UeSn equal
                            // to B draws B's chart, and any other UeSn falls back to A, the first
                            // element.
                            if (null != ueInfo) {
                                RealmList<TodayPowers> todayPowers = todayPowersMap.get(ueInfo.getUeSn());
                                if (null == todayPowers) todayPowers = todayPowersList.get(0).getChart();
                                initTodayPowerStatistics(todayPowers);
                            } else {
                                initTodayPowerStatistics(todayPowersList.get(0).getChart());
                            }

                            // The spinner is made visible only when there are at least two devices
                            // to choose from.
                            if (todayPowersList.size() > 1) {
                                todayPowerSpinner.setItems(todayPowersItems);
                                todayPowerSpinner.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
    }

    /**
     * Only the ride-totals request stops the refresh indicator, on either success or error. Power
     * and speed results arrive on their own, and their errors are ignored.
     */
    private void initRideData(final SwipeRefreshLayout ptrLayout) {
        //今日里程，时长，耗电
        addSub(RKServices.getUeService().getTodayRideStatistics(getContext(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TodayRideStatisticsResp>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(TodayRideStatisticsResp todayRideStatisticsResp) {
                        // The indicator stops on this response even if power or speed requests are
                        // still loading.
                        ptrLayout.setRefreshing(false);
                        initTodayRideStatistics(todayRideStatisticsResp);
                    }
                }));

        //耗电情况
        addSub(RKServices.getUeService().getTodayPowerStatistics(getContext(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TodayPowerStatistics>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<TodayPowerStatistics> todayPowersList) {
                        // Same handling as the cache round. If this server result arrives later,
                        // it overwrites map entries and the drawn chart.
                        if (null != todayPowersList && todayPowersList.size() > 0) {
                            //初始化
                            List<String> todayPowersItems = new ArrayList<>();
                            for (int i = 0; i < todayPowersList.size(); i++) {
                                TodayPowerStatistics todayPowerStatistics = todayPowersList.get(i);
                                todayPowersMap.put(todayPowerStatistics.getCcuSn(), todayPowerStatistics.getChart());
                                todayPowersItems.add(todayPowerStatistics.getCcuSn());
                            }

                            if (null != ueInfo) {
                                RealmList<TodayPowers> todayPowers = todayPowersMap.get(ueInfo.getUeSn());
                                if (null == todayPowers) todayPowers = todayPowersList.get(0).getChart();
                                initTodayPowerStatistics(todayPowers);
                            } else {
                                initTodayPowerStatistics(todayPowersList.get(0).getChart());
                            }

                            if (todayPowersList.size() > 1) {
                                todayPowerSpinner.setItems(todayPowersItems);
                                todayPowerSpinner.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));

        //今日速度
        addSub(RKServices.getUeService().getTodaySpeedStatistics(getContext(), DataSource.SERVER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<TodaySpeedStatistics>>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<TodaySpeedStatistics> todaySpeedsList) {
                        // Speed is loaded only in this server round, with the same keying,
                        // fallback and spinner rules as power.
                        if (null != todaySpeedsList && todaySpeedsList.size() > 0) {
                            //初始化
                            List<String> todaySpeedItems = new ArrayList<>();
                            for (int i = 0; i < todaySpeedsList.size(); i++) {
                                TodaySpeedStatistics todaySpeedStatistics = todaySpeedsList.get(i);
                                todaySpeedMap.put(todaySpeedStatistics.getCcuSn(), todaySpeedStatistics.getChart());
                                todaySpeedItems.add(todaySpeedStatistics.getCcuSn());
                            }

                            if (null != ueInfo) {
                                // As with power, the user's UeSn is matched against getCcuSn keys,
                                // and the first element's chart is used when nothing matches.
                                RealmList<TodaySpeed> todaySpeeds = todaySpeedMap.get(ueInfo.getUeSn());
                                if (null == todaySpeeds) todaySpeeds = todaySpeedsList.get(0).getChart();
                                initTodaySpeedStatistics(todaySpeeds);
                            } else {
                                initTodaySpeedStatistics(todaySpeedsList.get(0).getChart());
                            }

                            // As with power, the spinner is shown only for two or more devices.
                            if (todaySpeedsList.size() > 1) {
                                todaySpeedSpinner.setItems(todaySpeedItems);
                                todaySpeedSpinner.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));
    }

    /**
     * Only non-empty strings overwrite a view. A field that comes back empty from the server keeps
     * the cached text, and a null response leaves all six views unchanged.
     */
    private void initTodayRideStatistics(TodayRideStatisticsResp todayRideStatisticsResp) {
        if (null != todayRideStatisticsResp) {
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getTotalPower())) {
                totalPower.setText(todayRideStatisticsResp.getTotalPower());
            }
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getTotalMiles())) {
                totalMiles.setText(todayRideStatisticsResp.getTotalMiles());
            }
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getTotalTime())) {
                totalRideTime.setText(todayRideStatisticsResp.getTotalTime());
            }
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getDayTotalPower())) {
                todayPower.setText(todayRideStatisticsResp.getDayTotalPower());
            }
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getDayTotalMiles())) {
                todayMiles.setText(todayRideStatisticsResp.getDayTotalMiles());
            }
            if (!TextUtils.isEmpty(todayRideStatisticsResp.getDayTotalTime())) {
                todayRideTime.setText(todayRideStatisticsResp.getDayTotalTime());
            }
        }
    }

    /**
     * Styles a chart before it has data. The type picks the purple (power) or green (speed)
     * palette for the no-data text and the left axis.
     */
    private void initLineChart(LineChart lineChart, int type) {
        lineChart.getDescription().setEnabled(false);
        // Touch, drag and zoom are all off, so the chart is display-only.
        lineChart.setTouchEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setPinchZoom(false);

        XAxis xAxis = lineChart.getXAxis();

        // Dashes are 10 long with 10-long gaps and no phase offset. The left axis uses the same
        // dash pattern further down.
        xAxis.enableGridDashedLine(10f, 10f, 0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.removeAllLimitLines();

        if (type == TODAY_POWER_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.purple));

            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_purple));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_purple));
        } else if (type == TODAY_SPEED_STATISTICS_CHART) {
            lineChart.setNoDataTextColor(getResources().getColor(R.color.green));

            leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
            leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_green));
            leftAxis.setGridColor(getResources().getColor(R.color.alph_green));
        }
        leftAxis.enableGridDashedLine(10f, 10f, 0);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawLimitLinesBehindData(true);
        // Turning off the right axis leaves the left axis as the only labelled value scale.
        lineChart.getAxisRight().setEnabled(false);

        lineChart.getLegend().setForm(Legend.LegendForm.LINE);

        // This text shows until setData gives the chart entries.
        lineChart.setNoDataText(getString(R.string.no_data1));
        lineChart.invalidate();
    }

    /**
     * Builds one data set whose x values are list positions 0..n-1 and whose y values are each
     * element's electricity. For example, three points get x 0, 1 and 2.
     */
    private void initTodayPowerStatistics(List<TodayPowers> todayPowerData) {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> todayPowers = new ArrayList<>();
        for (int i = 0; i < todayPowerData.size(); i++) {
            TodayPowers todayPower = todayPowerData.get(i);

            todayPowers.add(new Entry(i, Float.valueOf(todayPower.getElectricity())));
        }
        LineDataSet d1 = initLineDataSet(todayPowers, TODAY_POWER_STATISTICS_CHART);
        dataSets.add(d1);

        // The formatter gets the same list the entries came from, because it maps an x position
        // back to an element by index; x 1 is labelled with element 1's time.
        todayPowerChart.getXAxis().setValueFormatter(new PowerStatisticsChartAxisVauleFormatter(todayPowerData));

        LineData data = new LineData(dataSets);
        todayPowerChart.setData(data);
        // The chart redraws with the new data on a later frame.
        todayPowerChart.postInvalidate();
    }

    /**
     * Speed version of the power builder: x is the position in the list, y is each element's
     * speed.
     */
    private void initTodaySpeedStatistics(List<TodaySpeed> todaySpeedData) {

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        ArrayList<Entry> todaySpeeds = new ArrayList<>();
        for (int i = 0; i < todaySpeedData.size(); i++) {
            TodaySpeed todaySpeed = todaySpeedData.get(i);

            todaySpeeds.add(new Entry(i, Float.valueOf(todaySpeed.getSpeed())));
        }
        LineDataSet d1 = initLineDataSet(todaySpeeds, TODAY_SPEED_STATISTICS_CHART);
        dataSets.add(d1);

        // As with power, the formatter must hold this same list so each index resolves to the
        // right element.
        todaySpeedChart.getXAxis().setValueFormatter(new SpeedStatisticsChartAxisVauleFormatter(todaySpeedData));

        LineData data = new LineData(dataSets);
        todaySpeedChart.setData(data);
        todaySpeedChart.postInvalidate();

    }

    /**
     * The name, line colour, circle colour and fill are chosen by type; the other settings are the
     * same for both charts.
     */
    private LineDataSet initLineDataSet(List<Entry> values, int type) {
        LineDataSet lineDataSet;
        String dataSetName = "";

        if (type == TODAY_POWER_STATISTICS_CHART) {
            dataSetName = "24小时耗电";
        } else if (type == TODAY_SPEED_STATISTICS_CHART) {
            dataSetName = "24小时速度";
        }
        lineDataSet = new LineDataSet(values, dataSetName);

        if (type == TODAY_POWER_STATISTICS_CHART) {
            lineDataSet.setColor(getResources().getColor(R.color.purple));
            lineDataSet.setCircleColor(getResources().getColor(R.color.alph_87_purple));
        } else if (type == TODAY_SPEED_STATISTICS_CHART) {
            lineDataSet.setColor(getResources().getColor(R.color.green));
            lineDataSet.setCircleColor(getResources().getColor(R.color.alph_87_green));
        }
        lineDataSet.setDrawIcons(false);
        // Cubic Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(9f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);

        // Below API 18 the gradient drawables are not applied, and the area under the line is
        // filled with plain black instead.
        if (Utils.getSDKInt() >= 18) {
            // fill drawable only supported on api level 18 and above

            if (type == TODAY_POWER_STATISTICS_CHART) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_purple);
                lineDataSet.setFillDrawable(drawable);
            } else if (type == TODAY_SPEED_STATISTICS_CHART) {
                Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_green);
                lineDataSet.setFillDrawable(drawable);
            }
        } else {
            lineDataSet.setFillColor(Color.BLACK);
        }

        return lineDataSet;
    }

    /**
     * Parses a yyyy-MM-dd string. On a ParseException it prints the trace and returns null.
     */
    public Date parseTime(String timeT) {
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(timeT);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public String formatMonthDay(Date timeT) {
        SimpleDateFormat sdf = new SimpleDateFormat("MMdd");
        return sdf.format(timeT);
    }

    /**
     * Turns a yyyy-MM-dd day into a month-day number. For example, month 3 and day 7 give "0307",
     * which parses to 307f, so later days in a year give larger values.
     */
    public float changeTimeData(String timeT) {
        Date date = parseTime(timeT);
        String monthDay = formatMonthDay(date);
        return Float.parseFloat(monthDay);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
    }

    /**
     * Labels x positions of the power chart with times from the list it was built with.
     */
    public class PowerStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        /**
         * Each formatter object holds its own parse and output formats. A time with clock part
         * 14:05:00 is labelled 14:05.
         */
        DateFormat parseDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat mdDateFormat = new SimpleDateFormat("HH:mm");

        List<TodayPowers> mTodayPowers;

        public PowerStatisticsChartAxisVauleFormatter(List<TodayPowers> todayPowers) {
            mTodayPowers = todayPowers;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            if (null != mTodayPowers && (int) value >= 0 && (int) value < mTodayPowers.size()) {
                // Casting truncates, so an axis position of 2.7 reads element 2. Positions outside
                // the list passed to the constructor get an empty label.
                TodayPowers todayPower = mTodayPowers.get((int) value);
                try {
                    // A time string that does not match the parse pattern falls through to the
                    // empty label.
                    return mdDateFormat.format(parseDf.parse(todayPower.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Same labelling rules as the power formatter, applied to speed points.
     */
    public class SpeedStatisticsChartAxisVauleFormatter implements IAxisValueFormatter {

        DateFormat parseDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat mdDateFormat = new SimpleDateFormat("HH:mm");

        List<TodaySpeed> mTodaySpeeds;

        public SpeedStatisticsChartAxisVauleFormatter(List<TodaySpeed> todaySpeeds) {
            mTodaySpeeds = todaySpeeds;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The index is truncated from the float and checked against the list bounds; positions
            // outside the list get an empty label.
            if (null != mTodaySpeeds && (int) value >= 0 && (int) value < mTodaySpeeds.size()) {
                TodaySpeed todaySpeed = mTodaySpeeds.get((int) value);
                try {
                    return mdDateFormat.format(parseDf.parse(todaySpeed.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Sorts speed statistics by day, earliest first, using the date each time string parses to
     * with pattern yyyy-MM-dd.
     */
    public static class RideSpeedStatisticComparator implements Comparator<RideSpeedStatistic> {

        @Override
        public int compare(RideSpeedStatistic l, RideSpeedStatistic r) {
            long key1 = Common.parseStringToDate(l.getTime(), "yyyy-MM-dd").getTime();
            long key2 = Common.parseStringToDate(r.getTime(), "yyyy-MM-dd").getTime();
            // Comparing explicitly avoids casting a long difference of millisecond values to int.
            if (key1 < key2) {
                return -1;
            } else if (key1 > key2) {
                return 1;
            } else {
                return 0; // Neither val is less than the other
            }
        }
    }

    /**
     * Sorts mileage statistics by day, earliest first, in the same way as the speed comparator.
     */
    public static class RideMilesStatisticComparator implements Comparator<RideMilesStatistic> {

        @Override
        public int compare(RideMilesStatistic l, RideMilesStatistic r) {
            long key1 = Common.parseStringToDate(l.getTime(), "yyyy-MM-dd").getTime();
            long key2 = Common.parseStringToDate(r.getTime(), "yyyy-MM-dd").getTime();
            if (key1 < key2) {
                return -1;
            } else if (key1 > key2) {
                return 1;
            } else {
                return 0; // Neither val is less than the other
            }
        }
    }
}
