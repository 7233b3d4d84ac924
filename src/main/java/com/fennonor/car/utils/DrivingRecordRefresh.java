/*
 * Resolves ride-list coordinates to addresses, one request at a time. queue() adds an event and
 * starts a single daemon worker on first use. The worker takes events in turn, hands each
 * reverse-geocode to the main thread and waits on a latch for the answer. It then stores any
 * address found in the Realm cache and posts the view update back to the main thread. The worker,
 * the main-thread handler and the queue are shared by all calls.
 */
package com.fennonor.car.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fennonor.car.content.RealmManager;
import com.fennonor.car.model.DrivingRecord;
import com.fennonor.car.model.LatLonCache;
import com.fennonor.car.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fills in the start and end addresses of the ride list. Look-ups are queued and done one after
 * the other on a worker thread: each reverse-geocodes its coordinates, caches the address under
 * "lat|lon", and writes it to the record and, if it still shows that record, to the row's text.
 * When the queue runs empty, "DRIVING_RECORD_QUEUE_FINISH" is posted.
 */
public class DrivingRecordRefresh {

    private static final long LOOKUP_TIMEOUT_SECONDS = 10;

    private final RefreshPriorityFifoBlockingQueue queue = new RefreshPriorityFifoBlockingQueue();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread worker;

    public DrivingRecordRefresh() {
    }

    /**
     * Synchronized so two callers cannot both see worker as null and start two threads; a null
     * event is dropped.
     */
    public synchronized void queue(RefreshEvent event) {
        if (event == null) {
            return;
        }
        queue.add(event);
        // Started once and never cleared, so one thread serves every later event.
        if (worker == null) {
            worker = new Thread(this::work, "DrivingRecordRefresh");
            // Daemon, so the endlessly looping worker does not keep the process alive.
            worker.setDaemon(true);
            worker.start();
        }
    }

    private void work() {
        try {
            while (true) {
                RefreshEvent event = queue.take();
                String address = lookUp(event.getLat(), event.getLon());
                if (!TextUtils.isEmpty(address)) {
                    LatLonCache cache = new LatLonCache();
                    // The key joins the two coordinate strings as given, e.g. "30.5" and "114.3"
                    // become "30.5|114.3", so "30.50" would be a separate entry.
                    cache.setId(event.getLat() + '|' + event.getLon());
                    cache.setLat(event.getLat());
                    cache.setLon(event.getLon());
                    cache.setAddress(address);
                    RealmManager.saveOrUpdateLatLonCache(cache);
                    mainHandler.post(() -> show(event, address));
                }
                // Checked after every event, whether an address was found or not, so the finish
                // message goes out each time the queue drains.
                if (queue.isEmpty()) {
                    mainHandler.post(() -> EventBus.getDefault().post(new MessageEvent("DRIVING_RECORD_QUEUE_FINISH")));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void show(RefreshEvent event, String address) {
        DrivingRecord item = event.getItem();
        if (item != null) {
            // Type 1 marks the start address; every other type writes the end address.
            if (event.getType() == 1) {
                item.setStartAddress(address);
            } else {
                item.setEndAddress(address);
            }
        }
        // The row's text view carries the record it shows; a reused row shows another record.
        TextView tv = event.getTv();
        if (tv != null && tv.getTag() == item) {
            tv.setText(address);
        }
    }

    /**
     * The address at the coordinates, or null when they are not numbers or the look-up fails.
     */
    private String lookUp(String lat, String lon) throws InterruptedException {
        final LatLng latLng;
        try {
            latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
        // One-element arrays let the main-thread lambda and the listener hand values back to this
        // thread.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        final GeoCoder[] geoCoder = new GeoCoder[1];
        // The GeoCoder is created and started on the main thread; the worker only waits.
        mainHandler.post(() -> {
            geoCoder[0] = GeoCoder.newInstance();
            geoCoder[0].setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseResult) {
                    if (reverseResult != null && reverseResult.error == SearchResult.ERRORNO.NO_ERROR) {
                        result[0] = reverseResult.getAddress();
                    }
                    done.countDown();
                }
            });
            geoCoder[0].reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        });
        // Waits at most 10 seconds; on a timeout result[0] is still null and the address is
        // skipped.
        done.await(LOOKUP_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        // Destroyed after the wait whether or not the answer came.
        mainHandler.post(() -> {
            if (geoCoder[0] != null) {
                geoCoder[0].destroy();
            }
        });
        return result[0];
    }
}
