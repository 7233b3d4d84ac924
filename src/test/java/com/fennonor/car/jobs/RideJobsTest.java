/*
 * Checks the ride list, a ride's route, the daily charts and the today and week statistics against
 * rides read straight from the seed file. seeded() rebuilds each ride's start relative to today
 * along with its figures, and each test derives its expected headers, rows, totals and chart
 * points from that list. Activities are reached by clicking and following the intents they start,
 * while RidingRecordFragment is hosted in a bare FragmentActivity. waitFor() polls with a 15
 * second limit while the harness runs, and map overlays and polyline points are read by
 * reflection. The tall screen qualifier lets many list rows be laid out as children, which the row
 * walks depend on.
 */
package com.fennonor.car.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.dalbetia.rkserverapi.server.Store;
import com.fennonor.car.AppHarness;
import com.fennonor.car.R;
import com.fennonor.car.activity.DrivingDetailActivity;
import com.fennonor.car.activity.EbikeStatisticsActivity;
import com.fennonor.car.activity.fragment.RidingRecordFragment;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.LatLonCache;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.ToDoubleFunction;

import standin.device.BikeController;

/**
 * Rides of the last 7 days, a ride's route, the daily charts, today and week
 * statistics, against the seeded rides of the server stand-in (stubs/server/seed.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class RideJobsTest {
    /**
     * The serial that the seeded rides are filtered by and that ride rows must show.
     */
    private static final String BIKE = "B180600001";
    /**
     * The note expected whenever a ride list has no rides.
     */
    private static final String NO_RIDES = "亲，暂无数据哦~";
    private AppHarness app;

    @Before
    public void setUp() {
        app = AppHarness.start();
        // The controller's odometer reads what the server has, as a real bike and server agree
        // (the stand-in's default 12345 km would make the first status upload a 11059 km ride).
        for (Store.Vehicle v : app.server.store().vehicles()) {
            BikeController.install(v.mac, v.authCode).setMileage((int) v.totalMiles);
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Rides, from the launcher: garage -> 骑记 -> ride list -> a ride's route; the daily charts. */
    @Test
    public void ridesOfTheLastWeekTheirRouteAndTheDailyCharts() throws Exception {
        app.login("13800000001");
        Activity main = AppHarness.launch();
        AppHarness.run(300);
        main.findViewById(R.id.statisticsLayout).performClick();
        Activity stats = open(main, EbikeStatisticsActivity.class);

        // Keeps rides starting no earlier than now minus 7 days, sorted newest first as the list
        // shows them.
        List<Ride> week = new ArrayList<>();
        for (Ride r : seeded(BIKE)) {
            if (!r.start.isBefore(LocalDateTime.now().minusDays(7))) {
                week.add(r);
            }
        }
        week.sort((a, b) -> b.start.compareTo(a.start));
        RecyclerView list = stats.findViewById(R.id.recyclerview);
        // rows: per day a header, its rides and an end row, then one footer
        long days = week.stream().map(r -> r.start.toLocalDate()).distinct().count();
        // For example, 5 rides over 3 days need 5 + 2×3 + 1 = 12 items before the rows are read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == week.size() + 2 * days + 1);
        List<String> headers = new ArrayList<>();
        List<String> rides = new ArrayList<>();
        List<String> expectedHeaders = new ArrayList<>();
        List<String> expectedRides = new ArrayList<>();
        for (Ride r : week) {
            // Headers are collected in first-seen order over the newest-first rides, giving one
            // per day.
            String header = r.start.getDayOfMonth() + " " + r.start.getMonthValue() + "月";
            if (!expectedHeaders.contains(header)) {
                expectedHeaders.add(header);
            }
            // The expected speed is rounded to one decimal before truncating: an average of 17.96
            // becomes "18.0" and then 18, where a plain int cast would give 17.
            expectedRides.add(r.start.format(DateTimeFormatter.ofPattern("HH:mm")) + " " + BIKE + " "
                    + String.format(Locale.US, "%.1fkm %d分钟 %dkm/h", r.mileage, r.minutes, (int) Double.parseDouble(one(r.averageSpeed()))));
        }
        // Walks only the laid-out children. Headers are told apart by a day text and rides by a
        // miles text; end and footer rows have neither.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView day = row.findViewById(R.id.dayText);
            if (day != null) {
                headers.add(day.getText() + " " + ((TextView) row.findViewById(R.id.monthText)).getText());
            } else if (row.findViewById(R.id.milesText) != null) {
                rides.add(text(row, R.id.startTimeText) + " " + text(row, R.id.usSnText) + " " + text(row, R.id.milesText)
                        + " " + text(row, R.id.takingTimeText) + " " + text(row, R.id.speedText));
            }
        }
        assertEquals(expectedHeaders, headers);
        assertEquals(expectedRides, rides);

        // addresses: looked up through the geocoder stand-in, cached under "lat|lon", shown in the rows
        View firstRide = list.getChildAt(1);
        Ride ride = week.get(0);
        // The key joins the start point's latitude and longitude as Java prints doubles, with a
        // bar between them.
        String startKey = ride.points.get(0)[0] + "|" + ride.points.get(0)[1];
        waitFor(() -> RealmManager.queryLatLonCache(startKey) != null
                && text(firstRide, R.id.startAddress).equals(RealmManager.queryLatLonCache(startKey).getAddress()));
        LatLonCache cached = RealmManager.queryLatLonCache(startKey);
        // The cached address must contain the start latitude to 5 decimals.
        assertTrue(cached.getAddress(), cached.getAddress().contains(String.format(Locale.US, "%.5f", ride.points.get(0)[0])));

        // a reused row: bound to the oldest ride, then to the newest, whose end address was looked up
        // before; the oldest ride's pending look-up leaves the row's address alone
        RecyclerView.Adapter adapter = list.getAdapter();
        // Scans back from the last item to the last row of view type 2, the oldest ride, passing
        // over the footer and the day's end row.
        int oldestRow = adapter.getItemCount() - 1;
        while (adapter.getItemViewType(oldestRow) != 2) {
            oldestRow--;
        }
        double[] newestEnd = week.get(0).points.get(week.get(0).points.size() - 1);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(LatLonCache.class);  // a fresh cache: only the newest ride's end is known
        realm.commitTransaction();
        realm.close();
        LatLonCache seen = new LatLonCache();
        seen.setId(newestEnd[0] + "|" + newestEnd[1]);
        seen.setAddress("上次查到的地址");
        RealmManager.saveOrUpdateLatLonCache(seen);
        // Both holders come straight from the adapter, so their binding order is under the test's
        // control.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(list, 2);
        RecyclerView.ViewHolder later = adapter.createViewHolder(list, 2);
        adapter.bindViewHolder(reused, oldestRow);
        // Position 1 is the newest ride, whose end address is now cached; this rebinding happens
        // while the oldest ride's look-up is still pending.
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(later, oldestRow);  // its look-up is queued after the reused row's
        // A degree sign marks a finished look-up. Once the later row's look-up has finished, the
        // reused row's earlier one has run too, and the row must still show the newest ride's
        // cached address.
        waitFor(() -> text(later.itemView, R.id.endAddress).contains("°"));
        assertEquals("上次查到的地址", text(reused.itemView, R.id.endAddress));

        // the newest ride's route: polyline from getRideRecordDetail, start and end markers
        firstRide.performClick();
        Activity detail = open(stats, DrivingDetailActivity.class);
        BaiduMap map = ((MapView) detail.findViewById(R.id.mMapView)).getMap();
        // Three overlays are expected: the polyline first, then the start and end markers.
        waitFor(() -> overlays(map).size() == 3);
        List<?> overlays = overlays(map);
        List<LatLng> line = field(overlays.get(0), "points");
        assertTrue(overlays.get(0) instanceof Polyline);
        assertEquals(ride.points.size(), line.size());
        for (int i = 0; i < line.size(); i++) {  // GPS points converted to the map's coordinates
            assertEquals(ride.points.get(i)[0], line.get(i).latitude, 0.02);
            assertEquals(ride.points.get(i)[1], line.get(i).longitude, 0.02);
        }
        // The markers sit on the polyline's first and last points exactly, hence the tiny
        // tolerance.
        assertEquals(line.get(0).latitude, ((Marker) overlays.get(1)).getPosition().latitude, 1e-9);
        assertEquals(line.get(line.size() - 1).longitude, ((Marker) overlays.get(2)).getPosition().longitude, 1e-9);
        // Miles use one decimal in the default locale; minutes and the truncated highest speed are
        // whole numbers.
        assertEquals(String.format("%.1f", ride.mileage), text(detail, R.id.milesText));
        assertEquals(String.valueOf(ride.minutes), text(detail, R.id.timeText));
        assertEquals(String.valueOf((int) ride.highestSpeed), text(detail, R.id.maxSpeedText));
        // The detail's start address must be the one cached while the list was shown.
        assertEquals(cached.getAddress(), text(detail, R.id.startAddress));
        // For example, a ride starting at 08:15 and lasting 50 minutes reads its date with 08:15,
        // then "~09:05".
        assertEquals(ride.start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")) + "~"
                + ride.start.plusMinutes(ride.minutes).format(DateTimeFormatter.ofPattern("HH:mm")), text(detail, R.id.startEndTimeText));

        // the second page: daily power and miles of the last 7 days, oldest first
        stats.findViewById(R.id.btn_ride).performClick();
        // Both power and miles are per-day sums, not averages.
        assertDaily(stats.findViewById(R.id.dayPowerChart), seeded(BIKE), r -> r.power, false);
        assertDaily(stats.findViewById(R.id.dayMilesChart), seeded(BIKE), r -> r.mileage, false);
    }

    /** The ride list's empty state: a battery pack without rides, reached through its dashboard. */
    @Test
    public void aVehicleWithoutRidesShowsTheEmptyRideList() throws Exception {
        // Gives user 10003 the pack P180600002, which has no seeded rides, before that user signs
        // in.
        bindFreePackTo("10003");
        app.login("13800000003");
        Activity main = AppHarness.launch();
        AppHarness.run(300);
        main.findViewById(R.id.statisticsLayout).performClick();
        Activity stats = open(main, EbikeStatisticsActivity.class);
        View empty = stats.findViewById(R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(NO_RIDES, text(stats, R.id.noDataNote));
        // The list's layout is gone while the empty note shows.
        assertEquals(View.GONE, stats.findViewById(R.id.ptr_layout).getVisibility());
        LineChart miles = stats.findViewById(R.id.dayMilesChart);
        waitFor(() -> miles.getData() != null);
        // Every day of the miles chart must be zero.
        for (Entry e : values(miles)) {
            assertEquals(0f, e.getY(), 0f);
        }
    }

    /**
     * Nothing in the app starts RidingRecordFragment; it is hosted here as its code implies
     * (a top-level fragment with its own toolbar, in an activity's content), after the launcher has
     * picked the current vehicle. Today: totals, today's figures and 24-hour charts; week: speed
     * and riding time per day; then the ride list.
     */
    @Test
    public void todayAndWeekStatistics() throws Exception {
        app.login("13800000001");
        AppHarness.launch();
        AppHarness.run(300);
        Activity host = hostRidingRecord();
        // Holds every seeded ride of the bike, not just the last week, because the totals cover
        // them all.
        List<Ride> all = seeded(BIKE);
        List<Ride> today = new ArrayList<>();
        for (Ride r : all) {
            if (r.start.toLocalDate().equals(LocalDate.now())) {
                today.add(r);
            }
        }
        // Today's rides are sorted oldest first, the order of the 24-hour chart entries.
        today.sort((a, b) -> a.start.compareTo(b.start));
        // Waits until both the totals and today's figures have replaced their "--" placeholders.
        waitFor(() -> !text(host, R.id.totalRideTime).equals("--") && !text(host, R.id.todayPower).equals("--"));
        assertEquals(one(sum(all, r -> r.power)), text(host, R.id.totalPower));
        assertEquals(one(sum(all, r -> r.mileage)), text(host, R.id.totalMiles));
        // Minutes are summed as doubles, so the time reads with one decimal: 95 minutes shows as
        // "95.0".
        assertEquals(one(sum(all, r -> r.minutes)), text(host, R.id.totalRideTime));
        assertEquals(one(sum(today, r -> r.power)), text(host, R.id.todayPower));
        assertEquals(one(sum(today, r -> r.mileage)), text(host, R.id.todayMiles));
        assertEquals(one(sum(today, r -> r.minutes)), text(host, R.id.todayRideTime));
        LineChart power = host.findViewById(R.id.todayPowerChart);
        LineChart speed = host.findViewById(R.id.todaySpeedChart);
        waitFor(() -> power.getData() != null && speed.getData() != null);
        assertEquals(today.size(), values(power).size());
        // Entry i belongs to today's i-th ride; its y value is the ride's power or average speed,
        // and its label is the ride's start time.
        for (int i = 0; i < today.size(); i++) {
            assertEquals(today.get(i).power, values(power).get(i).getY(), 0.05);
            assertEquals(today.get(i).averageSpeed(), values(speed).get(i).getY(), 0.05);
            assertEquals(today.get(i).start.format(DateTimeFormatter.ofPattern("HH:mm")),
                    power.getXAxis().getValueFormatter().getFormattedValue(i, power.getXAxis()));
        }
        // the chart also asks for labels beside its entries (one ride widens the axis): they are empty
        assertEquals("", power.getXAxis().getValueFormatter().getFormattedValue(today.size(), power.getXAxis()));
        assertEquals("", speed.getXAxis().getValueFormatter().getFormattedValue(-1, speed.getXAxis()));
        // one vehicle: no series to pick
        assertEquals(View.GONE, host.findViewById(R.id.todayPowerSpinner).getVisibility());

        // week page: power, miles, average speed and riding time per day
        ((android.view.ViewGroup) host.findViewById(R.id.segment)).getChildAt(1).performClick();
        assertDaily(host.findViewById(R.id.dayPowerChart), all, r -> r.power, false);
        assertDaily(host.findViewById(R.id.dayMilesChart), all, r -> r.mileage, false);
        // Speed is the only daily chart that is averaged: a day with rides at 18 and 24 km/h shows
        // 21.
        assertDaily(host.findViewById(R.id.daySpeedChart), all, Ride::averageSpeed, true);
        assertDaily(host.findViewById(R.id.dayUsedTimeChart), all, r -> r.minutes, false);

        // third page: the ride list
        ((android.view.ViewGroup) host.findViewById(R.id.segment)).getChildAt(2).performClick();
        RecyclerView list = host.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Child 1 is the first ride row after the day header.
        assertEquals(BIKE, text(list.getChildAt(1), R.id.usSnText));
    }

    /** Riding statistics when the current vehicle has no rides; the pages show the code's empty states. */
    @Test
    public void todayStatisticsOfAVehicleWithoutRides() throws Exception {
        bindFreePackTo("10003");
        app.login("13800000003");
        AppHarness.launch();
        AppHarness.run(300);
        Activity host = hostRidingRecord();
        waitFor(() -> !text(host, R.id.todayMiles).equals("--"));
        // With no rides the figures show "0.0" instead of staying at "--".
        assertEquals("0.0", text(host, R.id.todayMiles));
        assertEquals("0.0", text(host, R.id.totalPower));
        LineChart power = host.findViewById(R.id.todayPowerChart);
        waitFor(() -> power.getData() != null);
        assertEquals(0, power.getData().getEntryCount());  // the chart draws its no-data text
        ((android.view.ViewGroup) host.findViewById(R.id.segment)).getChildAt(2).performClick();
        View empty = host.findViewById(R.id.empty_layout);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(NO_RIDES, text(host, R.id.noDataNote));
    }

    // ---- helpers ----

    private static final class Ride {
        /**
         * Each start is local date-time; points hold [latitude, longitude] pairs in seed order,
         * the first being the start and the last the end.
         */
        LocalDateTime start;
        int minutes;
        double mileage;
        double highestSpeed;
        double power;
        List<double[]> points = new ArrayList<>();

        double averageSpeed() {
            // Km per minute times 60 gives km/h: 6.0 km in 20 minutes is 18.0. Zero minutes gives
            // Infinity or NaN, since double division does not throw.
            return mileage * 60 / minutes;
        }
    }

    /** The seeded rides of a vehicle, placed as the server places them (relative to today). */
    private static List<Ride> seeded(String sn) throws Exception {
        List<Ride> list = new ArrayList<>();
        try (FileReader in = new FileReader("stubs/server/seed.json")) {
            // "daysAgo" counts back from today's date and "at" gives the time of day; rides of
            // other serials are skipped.
            for (JsonElement e : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("rides")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("sn").getAsString().equals(sn)) {
                    continue;
                }
                Ride r = new Ride();
                r.start = LocalDate.now().minusDays(o.get("daysAgo").getAsInt()).atTime(LocalTime.parse(o.get("at").getAsString()));
                // A start later than now is moved back one day: with daysAgo 0 and 23:30, a run at
                // 10:00 dates the ride yesterday at 23:30, so no ride lies in the future.
                if (r.start.isAfter(LocalDateTime.now())) {
                    r.start = r.start.minusDays(1);
                }
                r.minutes = o.get("minutes").getAsInt();
                r.mileage = o.get("mileage").getAsDouble();
                r.highestSpeed = o.get("highestSpeed").getAsDouble();
                r.power = o.get("power").getAsDouble();
                for (JsonElement p : o.getAsJsonArray("points")) {
                    r.points.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
                }
                list.add(r);
            }
        }
        return list;
    }

    /** A chart of the last 7 days, oldest first: the sum (or average) per day, labelled MM/dd. */
    private static void assertDaily(LineChart chart, List<Ride> rides, ToDoubleFunction<Ride> value, boolean average) {
        // Position 0 is six days ago and position 6 is today. Each day's rides are summed, or
        // averaged when asked; a day without rides expects 0 either way, which avoids dividing by
        // zero.
        waitFor(() -> chart.getData() != null);
        List<Entry> values = values(chart);
        assertEquals(7, values.size());
        for (int i = 0; i < 7; i++) {
            LocalDate day = LocalDate.now().minusDays(6 - i);
            double total = 0;
            int count = 0;
            for (Ride r : rides) {
                if (r.start.toLocalDate().equals(day)) {
                    total += value.applyAsDouble(r);
                    count++;
                }
            }
            assertEquals(day.toString(), average && count > 0 ? total / count : total, values.get(i).getY(), 0.05);
            // Position i must be labelled with its day as MM/dd.
            assertEquals(day.format(DateTimeFormatter.ofPattern("MM/dd")), chart.getXAxis().getValueFormatter().getFormattedValue(i, chart.getXAxis()));
        }
    }

    /**
     * Adds the user id to the users of vehicle P180600002 in the server's store, leaving other
     * vehicles as they are.
     */
    private void bindFreePackTo(String userId) {
        for (Store.Vehicle v : app.server.store().vehicles()) {
            if (v.sn.equals("P180600002")) {
                v.users.add(userId);
            }
        }
    }

    /**
     * commitNow attaches the fragment at once, and the wait covers its views being created;
     * callers launch the app first so a current vehicle has been picked.
     */
    private static Activity hostRidingRecord() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RidingRecordFragment()).commitNow();
        waitFor(() -> host.findViewById(R.id.totalPower) != null);
        return host;
    }

    /** Follows the intent the activity started (skipping others, such as the welcome screen). */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Drains the intents started from that activity and skips those of other classes; running
        // out fails at once without waiting, so the start must already have happened.
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
            assertNotNull("no " + type.getSimpleName() + " started", intent);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Polls against a 15 second wall-clock limit, running the harness for 50 between checks, and
     * fails with "timed out" once the limit has passed.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppHarness.run(50);
        }
    }

    /**
     * Returns the entries of the first data set; this throws if the chart has no data yet, so
     * callers wait for getData first.
     */
    private static List<Entry> values(LineChart chart) {
        return ((LineDataSet) chart.getData().getDataSetByIndex(0)).getValues();
    }

    private static List<?> overlays(BaiduMap map) {
        return field(map, "overlays");
    }

    /**
     * Looks the field up on the object's own class only, since getDeclaredField does not search
     * superclasses; a wrong name fails as IllegalStateException.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both text helpers cast to TextView, so an id missing from the layout fails with a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * An empty list sums to 0.0.
     */
    private static double sum(List<Ride> rides, ToDoubleFunction<Ride> f) {
        return rides.stream().mapToDouble(f).sum();
    }

    /**
     * Locale.US keeps a dot as the decimal point whatever the default locale, so 12.345 becomes
     * "12.3".
     */
    private static String one(double v) {
        return String.format(Locale.US, "%.1f", v);
    }
}
