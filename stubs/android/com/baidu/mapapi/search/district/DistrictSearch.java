/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: district outline search by city
 * name ("深圳" or "深圳市"). A city of the stand-in table of places (standin.places.Places) answers
 * its outline, closed, as one polyline; any other name answers RESULT_NOT_FOUND. Answers reach
 * the listener on the main thread.
 */
package com.baidu.mapapi.search.district;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.places.Places;

public class DistrictSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetDistricSearchResultListener listener;

    public static DistrictSearch newInstance() {
        return new DistrictSearch();
    }

    public void setOnDistrictSearchListener(OnGetDistricSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchDistrict(DistrictSearchOption option) {
        if (option == null || option.cityName == null) {
            return false;
        }
        DistrictResult result = new DistrictResult();
        Places.City city = Places.city(option.cityName);
        if (city == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            List<LatLng> outline = new ArrayList<>(city.outline);
            outline.add(city.outline.get(0));
            result.polylines = Collections.singletonList(outline);
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDistrictResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
