/*
 * Describes one store and makes it passable between Android components through Parcelable. It
 * holds id, name, type, brands, contact, opening hours, coordinates, region, address and logo.
 * writeToParcel flattens the fields in a fixed sequence, and the protected Parcel constructor,
 * reached through CREATOR, reads them back in that same sequence. The plain constructor and the
 * setters build instances by hand.
 */
package com.dalbetia.rkserverapi.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EbikeStore implements Parcelable {

    private long id;
    private String name;
    private int type;
    private String brands;
    private String contact;
    private String openStartTime;
    private String openEndTime;
    private double lat;
    private double lon;
    private String province;
    private String city;
    private String address;
    private String logo;

    /**
     * This explicit no-argument constructor is needed because declaring the Parcel constructor
     * removes the implicit default one.
     */
    public EbikeStore() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel carries no field names,
     * so swapping two reads of the same type silently puts values in the wrong fields, and a type
     * mismatch shifts every later read.
     */
    protected EbikeStore(Parcel in) {
        id = in.readLong();
        name = in.readString();
        type = in.readInt();
        brands = in.readString();
        contact = in.readString();
        openStartTime = in.readString();
        openEndTime = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        province = in.readString();
        city = in.readString();
        address = in.readString();
        logo = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBrands() {
        return brands;
    }

    public void setBrands(String brands) {
        this.brands = brands;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getOpenStartTime() {
        return openStartTime;
    }

    public void setOpenStartTime(String openStartTime) {
        this.openStartTime = openStartTime;
    }

    public String getOpenEndTime() {
        return openEndTime;
    }

    public void setOpenEndTime(String openEndTime) {
        this.openEndTime = openEndTime;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
    /**
     * Returns 0 because no field holds a file descriptor, which is the only content this flag
     * marks.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     * Strings may be null, since writeString and readString carry null through.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeString(brands);
        dest.writeString(contact);
        dest.writeString(openStartTime);
        dest.writeString(openEndTime);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(address);
        dest.writeString(logo);
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling, so it must stay public
     * static final. newArray lets the platform allocate typed arrays.
     */
    public static final Creator<EbikeStore> CREATOR = new Creator<EbikeStore>() {
        @Override
        public EbikeStore createFromParcel(Parcel in) {
            return new EbikeStore(in);
        }

        @Override
        public EbikeStore[] newArray(int size) {
            return new EbikeStore[size];
        }
    };
}
