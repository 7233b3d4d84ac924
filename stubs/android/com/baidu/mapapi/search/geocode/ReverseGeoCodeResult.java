/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: what a reverse geocode found for a
 * point: the point, an address line, a description, the address parts (province, city, district)
 * and nearby places.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Address parts here are only province, city and district, each starting as an empty string; the
 * Baidu SDK's AddressComponent also carries the street name, the street number and further fields.
 */
public class ReverseGeoCodeResult extends SearchResult implements Parcelable {
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
    }

    LatLng location;
    String address;
    String sematicDescription;
    AddressComponent addressDetail = new AddressComponent();
    List<PoiInfo> poiList = new ArrayList<>();

    ReverseGeoCodeResult() {
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getSematicDescription() {
        return sematicDescription;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    protected ReverseGeoCodeResult(Parcel in) {
        error = ERRORNO.values()[in.readInt()];
        location = new LatLng(in.readDouble(), in.readDouble());
        address = in.readString();
        sematicDescription = in.readString();
        addressDetail.province = in.readString();
        addressDetail.city = in.readString();
        addressDetail.district = in.readString();
        in.readTypedList(poiList, PoiInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error.ordinal());
        dest.writeDouble(location.latitude);
        dest.writeDouble(location.longitude);
        dest.writeString(address);
        dest.writeString(sematicDescription);
        dest.writeString(addressDetail.province);
        dest.writeString(addressDetail.city);
        dest.writeString(addressDetail.district);
        dest.writeTypedList(poiList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReverseGeoCodeResult> CREATOR = new Creator<ReverseGeoCodeResult>() {
        @Override
        public ReverseGeoCodeResult createFromParcel(Parcel in) {
            return new ReverseGeoCodeResult(in);
        }

        @Override
        public ReverseGeoCodeResult[] newArray(int size) {
            return new ReverseGeoCodeResult[size];
        }
    };
}
