/*
 * Stand-in for the Baidu location SDK, which Maven Central does not serve: reports to its listeners the
 * device location that Android's LocationManager gives (GPS and network providers), converted
 * to BD-09 when the option asks for "bd09ll", with the city of the stand-in table of places
 * (standin.places.Places) that holds it when the option asks for the address. Listeners are
 * called on the main thread. Without the location permission nothing is reported.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import standin.places.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final LocationListener deviceListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
        if (option.scanSpan >= 1000) {
            for (String provider : providers()) {
                try {
                    locationManager.requestLocationUpdates(provider, option.scanSpan, 0, deviceListener, Looper.getMainLooper());
                } catch (SecurityException | IllegalArgumentException e) {
                    // No permission or no such provider: nothing to report from it.
                }
            }
        }
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(deviceListener);
    }

    /** Reports the newest location the device knows, if any. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        Location best = null;
        for (String provider : providers()) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission or no such provider.
            }
        }
        if (best != null) {
            final Location found = best;
            handler.post(() -> report(found));
        }
        return 0;
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        return providers;
    }

    private void report(Location location) {
        if (!started) {
            return;
        }
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng bd09 = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(point).convert();
        if ("bd09ll".equalsIgnoreCase(option.coorType)) {
            point = bd09;
        }
        Places.City city = option.needAddress ? Places.cityAt(bd09) : null;
        BDLocation bdLocation = new BDLocation(point.latitude, point.longitude, location.getAccuracy(),
                city != null ? city.name : null);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
    }
}
