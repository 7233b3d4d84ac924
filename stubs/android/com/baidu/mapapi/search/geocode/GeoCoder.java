/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: reverse geocoding. With no address
 * data and no network, it answers from the coordinates it is given: the address line names the
 * point in degrees (e.g. "北纬30.27400° 东经120.15500°"), the address parts are the province, city
 * and district of the stand-in table of places (standin.places.Places) that hold the point (empty
 * outside it), and the one nearby place is the point itself. Answers reach the listener on the
 * main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.Locale;

import standin.places.Places;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        LatLng point = option.location;
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = point;
        result.address = describe(point);
        result.sematicDescription = String.format(Locale.US, "%.5f, %.5f", point.latitude, point.longitude);
        Places.City city = Places.cityAt(point);
        if (city != null) {
            result.addressDetail.province = city.province;
            result.addressDetail.city = city.name;
            result.addressDetail.district = city.districtAt(point);
        }
        PoiInfo here = new PoiInfo();
        here.name = result.address;
        here.address = result.sematicDescription;
        here.location = point;
        result.poiList.add(here);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static String describe(LatLng point) {
        return String.format(Locale.US, "%s%.5f° %s%.5f°",
                point.latitude >= 0 ? "北纬" : "南纬", Math.abs(point.latitude),
                point.longitude >= 0 ? "东经" : "西经", Math.abs(point.longitude));
    }
}
