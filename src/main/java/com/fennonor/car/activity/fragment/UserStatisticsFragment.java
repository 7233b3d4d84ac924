/*
 * Shows per-day statistics as line charts inside a swipe-to-refresh layout. onCreateView binds the
 * views, styles the power and miles charts through initLineChart, and starts both server loads. A
 * pull to refresh repeats those loads when checkLogin passes. Each load fetches a list for the
 * current UeInfo's serial on an IO thread, then, on the main thread, stops the spinner and hands
 * the list to a setter that turns it into chart entries at x = 0, 1, 2 and so on. Each setter also
 * installs an inner formatter holding the same list, so each x position maps back to that item's
 * date as an MM/dd label.
 */
package com.fennonor.car.activity.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.dalbetia.rkserverapi.model.PowerStatistics;
import com.dalbetia.rkserverapi.model.SpeedStatistics;
import com.dalbetia.rkserverapi.model.UeInfo;
import com.dalbetia.rkserverapi.model.UsedTimeStatistics;
import com.fennonor.car.R;
import com.fennonor.car.WisdomFennonorApplication;
import com.fennonor.car.utils.LoginManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserStatisticsFragment extends UserVisibleFragment {
    /**
     * Type codes passed to initLineChart, which uses them only to choose each chart's colors.
     */
    public static final int POWER_STATISTICS_CHART  = 1;
    public static final int MILES_STATISTICS_CHART  = 2;
    public static final int SPEED_STATISTICS_CHART  = 3;
    public static final int USEDTIME_STATISTICS_CHART  = 4;
	/**
	 * Filled by ButterKnife in onCreateView; null before binding and again after the binding's
	 * unbind.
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
		// attachToRoot is false because the fragment host adds the returned view to the container
		// itself.
		View contentView = inflater.inflate(R.layout.fragment_user_statistics_layout,container,false);
		// Must run before any use of ptrLayout or the charts, since binding is what fills those
		// fields.
		ButterKnife.bind(this,contentView);
		ptrLayout.setColorSchemeResources(R.color.gplus_color_1, R.color.gplus_color_2, R.color.gplus_color_3, R.color.gplus_color_4);
		ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// When checkLogin fails no load starts, so the spinner has to be stopped here or
				// it would keep spinning.
				if (LoginManager.checkLogin(getActivity())) {
					loadServerDayPowerStatistics();
					loadServerDayMilesStatistics();
				}else{
					ptrLayout.setRefreshing(false);
				}
			}
		});
		initLineChart(dayPowerChart,POWER_STATISTICS_CHART);
		initLineChart(dayMilesChart,MILES_STATISTICS_CHART);


        // The first load runs straight after the view is created, without the login check that a
        // pull to refresh makes.
        loadServerDayPowerStatistics();
        loadServerDayMilesStatistics();
		return contentView;
	}
    @Override
    public void onVisibleToUserChanged(boolean isVisibleToUser,
            boolean invokeInResumeOrPause) {
        super.onVisibleToUserChanged(isVisibleToUser, invokeInResumeOrPause);
    }


	/**
	 * Gives a chart the shared look: a bottom x axis, a left axis only, dashed grids and a
	 * line-shaped legend, with left-axis colors chosen by type. A type other than the four codes
	 * leaves the left axis with the library's default colors. No data is touched here.
	 */
	private void initLineChart(LineChart chart, int type){
		chart.getDescription().setEnabled(false);
		// Touch is off, so the drag, scale and pinch settings below matter only if touch is turned
		// back on.
		chart.setTouchEnabled(false);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setPinchZoom(false);


		// The dash pattern is segments 10 long with gaps of 10, starting at phase 0; the left-axis
		// grid below uses the same pattern.
		XAxis xAxis=chart.getXAxis();
		//axis shape
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.removeAllLimitLines();

		// The speed branch reuses the miles chart's green palette.
		if (type==POWER_STATISTICS_CHART) {
			chart.setNoDataTextColor(getResources().getColor(R.color.purple));
			leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
			leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_purple));
			leftAxis.setGridColor(getResources().getColor(R.color.alph_purple));
		}else if (type == MILES_STATISTICS_CHART){
			chart.setNoDataTextColor(getResources().getColor(R.color.green));
			leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
			leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_green));
			leftAxis.setGridColor(getResources().getColor(R.color.alph_green));
		}else if (type == SPEED_STATISTICS_CHART){
			chart.setNoDataTextColor(getResources().getColor(R.color.green));
			leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
			leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_green));
			leftAxis.setGridColor(getResources().getColor(R.color.alph_green));
		}else if (type == USEDTIME_STATISTICS_CHART){
			chart.setNoDataTextColor(getResources().getColor(R.color.dark_orange));
			leftAxis.setTextColor(getResources().getColor(R.color.secondary_text));
			leftAxis.setAxisLineColor(getResources().getColor(R.color.alph_dark_orange));
			leftAxis.setGridColor(getResources().getColor(R.color.alph_dark_orange));
		}
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		// No separate line is drawn at y = 0; only the dashed grid shows.
		leftAxis.setDrawZeroLine(false);
		// limit lines are drawn behind data (and not on top)
		leftAxis.setDrawLimitLinesBehindData(true);

		// Only the left axis shows values.
		chart.getAxisRight().setEnabled(false);


		// get the legend
		Legend l = chart.getLegend();
		l.setForm(Legend.LegendForm.LINE);
		// This text, in the no-data color set above, shows until setData gives the chart data, and
		// it stays if every load returns an empty list.
		chart.setNoDataText(getString(R.string.no_data1));
		chart.invalidate();
	}
	/**
	 * Fetches per-day power figures for the current UeInfo and plots them; with no current UeInfo
	 * it only stops the spinner. The fetch runs on the IO scheduler and its results come back on
	 * the main thread, where views may be touched. The subscription is passed to addSub.
	 */
	private void loadServerDayPowerStatistics() {
        UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
        if (ue == null) { // 未指定车
            ptrLayout.setRefreshing(false);
            return;
        }
        addSub(RKServices.getUeService().getDayPowerStatistics(getActivity(),ue.getUeSn(), DataSource.SERVER)
				.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<PowerStatistics>>() {
                    // All work happens in onNext, which runs once for each emitted list.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the chart keeps whatever it showed before; only the spinner is
                        // stopped.
                        ptrLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(List<PowerStatistics> powerStatisticses) {
                        ptrLayout.setRefreshing(false);
						setDayPowerStatistics(powerStatisticses);
                    }
                })
        );
    }



	/**
	 * Same flow as the power load, but for mileage; with no current UeInfo it returns without
	 * touching the spinner.
	 */
	private void loadServerDayMilesStatistics() {
		UeInfo ue = WisdomFennonorApplication.getCurrentUeInfo(getActivity());
		if (ue == null) { // 未指定车
			return;
		}
		// The two loads run independently, so their results can arrive in either order.
		addSub(RKServices.getUeService().getDayMilesStatistics(getActivity(),ue.getUeSn(), DataSource.SERVER)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<MilesStatistics>>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						ptrLayout.setRefreshing(false);
					}

					@Override
					public void onNext(List<MilesStatistics> milesStatisticses) {
						// Whichever load delivers a result or an error first ends the refresh
						// indicator, even while the other load is still running.
						ptrLayout.setRefreshing(false);
						setDayMilesStatistics(milesStatisticses);
					}
				})
		);
	}


	/**
	 * Plots one point per list item, with x as the index and y as the power, so a 7-item list
	 * gives x values 0 to 6. A null or empty list changes nothing, leaving earlier data or the
	 * no-data text in place. The first call builds and styles a dataset; later calls reuse dataset
	 * 0 and replace only its values, so the styling from the first call stays.
	 */
	private void setDayPowerStatistics(List<PowerStatistics> powerStatisticses){
		if (powerStatisticses != null && powerStatisticses.size()>0) {

			ArrayList<Entry> values = new ArrayList<Entry>();
			for (int i = 0; i < powerStatisticses.size(); i++) {
				PowerStatistics powerStatistics = powerStatisticses.get(i);
				values.add(new Entry(i, Float.valueOf(powerStatistics.getPower())));
			}
			XAxis xAxis=dayPowerChart.getXAxis();
			// A new formatter is installed on each call so labels follow this list; the previous
			// one would look up dates in the old list.
			xAxis.setValueFormatter(new PowerStatisticsChartAxisVauleFormatter(powerStatisticses));
			LineDataSet set1;
			if (dayPowerChart.getData() != null &&
					dayPowerChart.getData().getDataSetCount() > 0) {
				// The cast holds because this method is the only one that puts data into
				// dayPowerChart, and it only adds a LineDataSet.
				set1 = (LineDataSet) dayPowerChart.getData().getDataSetByIndex(0);
				set1.setValues(values);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				// Both calls are needed: the first recomputes the data's minimum and maximum, and
				// the second makes the chart recalculate its axes and offsets from them.
				dayPowerChart.getData().notifyDataChanged();
				dayPowerChart.notifyDataSetChanged();
			} else {
				// create a dataset and give it a type
				set1 = new LineDataSet(values, "周耗电");
				// Colors, sizes and fill are set only when the dataset is first created.
				set1.setColor(getResources().getColor(R.color.purple));
				set1.setCircleColor(getResources().getColor(R.color.alph_87_purple));
				set1.setDrawIcons(false);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				set1.setLineWidth(1f);
				set1.setCircleRadius(3f);
				set1.setDrawCircleHole(false);
				set1.setValueTextSize(9f);
				set1.setDrawFilled(true);
				set1.setFormLineWidth(1f);
				set1.setFormSize(15.f);

				// Drawable fills are used only on API 18 and above; older versions get a solid
				// black fill instead.
				if (Utils.getSDKInt() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_purple);
					set1.setFillDrawable(drawable);
				} else {
					set1.setFillColor(Color.BLACK);
				}

				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(set1); // add the datasets

				// create a data object with the datasets
				LineData ChartData = new LineData(dataSets);
				// set data
				dayPowerChart.setData(ChartData);
			}
			// Schedules a redraw; it may be called from any thread and is reached here on the main
			// thread from onNext.
			dayPowerChart.postInvalidate();
		}
	}

	/**
	 * Same steps as setDayPowerStatistics, for mileage on dayMilesChart, in green with the
	 * fade_green fill.
	 */
	private void setDayMilesStatistics(List<MilesStatistics> milesStatisticses){
		if (milesStatisticses != null && milesStatisticses.size()>0) {

			ArrayList<Entry> values = new ArrayList<Entry>();
			for (int i = 0; i < milesStatisticses.size(); i++) {
				MilesStatistics milesStatistics = milesStatisticses.get(i);
				values.add(new Entry(i, Float.valueOf(milesStatistics.getMiles())));
			}
			XAxis xAxis=dayMilesChart.getXAxis();
			// Replaced on each call so that x indexes look up dates in this list.
			xAxis.setValueFormatter(new MilesStatisticsChartAxisVauleFormatter(milesStatisticses));
			LineDataSet set1;
			if (dayMilesChart.getData() != null &&
					dayMilesChart.getData().getDataSetCount() > 0) {
				set1 = (LineDataSet) dayMilesChart.getData().getDataSetByIndex(0);
				set1.setValues(values);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				dayMilesChart.getData().notifyDataChanged();
				dayMilesChart.notifyDataSetChanged();
			} else {
				// create a dataset and give it a type
				set1 = new LineDataSet(values, "周里程");
				set1.setColor(getResources().getColor(R.color.green));
				set1.setCircleColor(getResources().getColor(R.color.alph_87_green));
				set1.setDrawIcons(false);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				set1.setLineWidth(1f);
				set1.setCircleRadius(3f);
				set1.setDrawCircleHole(false);
				set1.setValueTextSize(9f);
				set1.setDrawFilled(true);
				set1.setFormLineWidth(1f);
				set1.setFormSize(15.f);

				if (Utils.getSDKInt() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_green);
					set1.setFillDrawable(drawable);
				} else {
					set1.setFillColor(Color.BLACK);
				}

				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(set1); // add the datasets

				// create a data object with the datasets
				LineData ChartData = new LineData(dataSets);
				// set data
				dayMilesChart.setData(ChartData);
			}
			dayMilesChart.postInvalidate();
		}
	}


	/**
	 * Same steps as setDayPowerStatistics, for speed on daySpeedChart; a list of n items places
	 * its points at x values 0 to n-1.
	 */
	private void setDaySpeedStatistics(List<SpeedStatistics> speedStatisticses){
		if (speedStatisticses != null && speedStatisticses.size()>0) {

			ArrayList<Entry> values = new ArrayList<Entry>();
			for (int i = 0; i < speedStatisticses.size(); i++) {
				SpeedStatistics speedStatistics = speedStatisticses.get(i);
				values.add(new Entry(i, Float.valueOf(speedStatistics.getSpeed())));
			}
			XAxis xAxis=daySpeedChart.getXAxis();
			xAxis.setValueFormatter(new SpeedStatisticsChartAxisVauleFormatter(speedStatisticses));
			LineDataSet set1;
			if (daySpeedChart.getData() != null &&
					daySpeedChart.getData().getDataSetCount() > 0) {
				set1 = (LineDataSet) daySpeedChart.getData().getDataSetByIndex(0);
				set1.setValues(values);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				daySpeedChart.getData().notifyDataChanged();
				daySpeedChart.notifyDataSetChanged();
			} else {
				// create a dataset and give it a type
				set1 = new LineDataSet(values, "周速度");
				set1.setColor(getResources().getColor(R.color.green));
				set1.setCircleColor(getResources().getColor(R.color.alph_87_green));
				set1.setDrawIcons(false);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				set1.setLineWidth(1f);
				set1.setCircleRadius(3f);
				set1.setDrawCircleHole(false);
				set1.setValueTextSize(9f);
				set1.setDrawFilled(true);
				set1.setFormLineWidth(1f);
				set1.setFormSize(15.f);

				// set the filled area
				if (Utils.getSDKInt() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_green);
					set1.setFillDrawable(drawable);
				} else {
					set1.setFillColor(Color.BLACK);
				}

				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(set1); // add the datasets

				// create a data object with the datasets
				LineData ChartData = new LineData(dataSets);
				// set data
				daySpeedChart.setData(ChartData);
			}
			daySpeedChart.postInvalidate();
		}
	}



	/**
	 * Same steps for total used time on dayUsedTimeChart, in dark orange with the fade_orange
	 * fill; the y values come from getTotalTime.
	 */
	private void setDayUsedTimeStatistics(List<UsedTimeStatistics> usedTimeStatisticses){
		if (usedTimeStatisticses != null && usedTimeStatisticses.size()>0) {

			ArrayList<Entry> values = new ArrayList<Entry>();
			for (int i = 0; i < usedTimeStatisticses.size(); i++) {
				UsedTimeStatistics usedTimeStatistics = usedTimeStatisticses.get(i);
				values.add(new Entry(i, Float.valueOf(usedTimeStatistics.getTotalTime())));
			}
			XAxis xAxis=dayUsedTimeChart.getXAxis();
			xAxis.setValueFormatter(new UsedTimeStatisticsChartAxisVauleFormatter(usedTimeStatisticses));
			LineDataSet set1;
			if (dayUsedTimeChart.getData() != null &&
					dayUsedTimeChart.getData().getDataSetCount() > 0) {
				set1 = (LineDataSet) dayUsedTimeChart.getData().getDataSetByIndex(0);
				set1.setValues(values);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				dayUsedTimeChart.getData().notifyDataChanged();
				dayUsedTimeChart.notifyDataSetChanged();
			} else {
				// create a dataset and give it a type
				set1 = new LineDataSet(values, "周用时");
				set1.setColor(getResources().getColor(R.color.dark_orange));
				set1.setCircleColor(getResources().getColor(R.color.alph_87_dark_orange));
				set1.setDrawIcons(false);
				set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
				set1.setDrawCircles(true);
				set1.setDrawValues(false);
				set1.setLineWidth(1f);
				set1.setCircleRadius(3f);
				set1.setDrawCircleHole(false);
				set1.setValueTextSize(9f);
				set1.setDrawFilled(true);
				set1.setFormLineWidth(1f);
				set1.setFormSize(15.f);

				if (Utils.getSDKInt() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.fade_orange);
					set1.setFillDrawable(drawable);
				} else {
					set1.setFillColor(Color.BLACK);
				}

				ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
				dataSets.add(set1); // add the datasets

				// create a data object with the datasets
				LineData ChartData = new LineData(dataSets);
				// set data
				dayUsedTimeChart.setData(ChartData);
			}
			dayUsedTimeChart.postInvalidate();
		}
	}


 	/**
 	 * Maps a chart x value back to the date of the list item at that index and shows it as MM/dd.
 	 * Each formatter holds its own list reference and date formats, so it labels only the data of
 	 * the chart it was installed on.
 	 */
 	public class PowerStatisticsChartAxisVauleFormatter implements IAxisValueFormatter{
		List<PowerStatistics> mPowerStatisticses;
		DateFormat parseDf;
		DateFormat mdDateFormat;
		public PowerStatisticsChartAxisVauleFormatter(List<PowerStatistics> powerStatisticses){
			mPowerStatisticses=powerStatisticses;
			// Only the leading yyyy-MM-dd part of the time string is read, because
			// DateFormat.parse(String) ignores any text after what it parsed.
			parseDf = new SimpleDateFormat("yyyy-MM-dd");
			mdDateFormat=new SimpleDateFormat("MM/dd");
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			if (mPowerStatisticses!=null && value>=0 && (int) value<mPowerStatisticses.size()){
				// The cast truncates the axis value, so 2.0 selects item 2. Axis values outside
				// 0..size-1 of the list the formatter was built with get an empty label.
				PowerStatistics powerStatistics=mPowerStatisticses.get((int) value);
				String time=powerStatistics.getTime();
				try {
					Date parseDate=parseDf.parse(time);
					return mdDateFormat.format(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// A null or empty list, an out-of-range value, or an unparseable time, gives an empty label.
			return "";
		}
	}

	/**
	 * Same index-to-date labelling, for the mileage chart.
	 */
	public class  MilesStatisticsChartAxisVauleFormatter implements IAxisValueFormatter{
		List<MilesStatistics> mMilesStatisticses;
		DateFormat parseDf;
		DateFormat mdDateFormat;
		public MilesStatisticsChartAxisVauleFormatter(List<MilesStatistics> milesStatisticses){
			mMilesStatisticses=milesStatisticses;
			parseDf = new SimpleDateFormat("yyyy-MM-dd");
			mdDateFormat=new SimpleDateFormat("MM/dd");
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			// Example: with 7 items, 6.9 truncates to index 6 and gets that item's date, while 7.0
			// gets an empty label.
			if (mMilesStatisticses!=null && value>=0 && (int) value<mMilesStatisticses.size()){
				MilesStatistics milesStatistics=mMilesStatisticses.get((int) value);
				String time=milesStatistics.getTime();
				try {
					Date parseDate=parseDf.parse(time);
					return mdDateFormat.format(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
	}


	/**
	 * Same index-to-date labelling, for the speed chart.
	 */
	public class  SpeedStatisticsChartAxisVauleFormatter implements IAxisValueFormatter{
		List<SpeedStatistics> mSpeedStatistics;
		DateFormat parseDf;
		DateFormat mdDateFormat;
		public SpeedStatisticsChartAxisVauleFormatter(List<SpeedStatistics> speedStatistics){
			mSpeedStatistics=speedStatistics;
			parseDf = new SimpleDateFormat("yyyy-MM-dd");
			mdDateFormat=new SimpleDateFormat("MM/dd");
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			// A value such as -0.5 would truncate to index 0, so it is the value >= 0 test that
			// rejects it.
			if (mSpeedStatistics!=null && value>=0 && (int) value<mSpeedStatistics.size()){
				SpeedStatistics speedStatistics=mSpeedStatistics.get((int) value);
				String time=speedStatistics.getTime();
				try {
					Date parseDate=parseDf.parse(time);
					return mdDateFormat.format(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
	}

	/**
	 * Same labelling for the used-time chart; labels come from getTime, not from the plotted
	 * totals.
	 */
	public class  UsedTimeStatisticsChartAxisVauleFormatter implements IAxisValueFormatter{
		List<UsedTimeStatistics> mUsedTimeStatistics;
		DateFormat parseDf;
		DateFormat mdDateFormat;
		public UsedTimeStatisticsChartAxisVauleFormatter(List<UsedTimeStatistics> usedTimeStatistics){
			mUsedTimeStatistics=usedTimeStatistics;
			parseDf = new SimpleDateFormat("yyyy-MM-dd");
			mdDateFormat=new SimpleDateFormat("MM/dd");
		}
		@Override
		public String getFormattedValue(float value, AxisBase axis) {
			if (mUsedTimeStatistics!=null && value>=0 && (int) value<mUsedTimeStatistics.size()){
				UsedTimeStatistics usedTimeStatistics=mUsedTimeStatistics.get((int) value);
				String time=usedTimeStatistics.getTime();
				try {
					Date parseDate=parseDf.parse(time);
					return mdDateFormat.format(parseDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return "";
		}
	}
}
