package com.fennonor.car.po;

import com.baidu.mapapi.model.LatLng;
import com.dalbetia.rkserverapi.model.EbikeStore;

import java.util.List;

/**
 * The store map's state kept on the application while the app runs: the city, its stores, the
 * map centre and the zoom level, so the map comes back as it was left.
 */
public class MapInfoCache {

    private String currentCity;
    private List<EbikeStore> ebikeStoreList;
    private LatLng centerLatLng;
    private float zoom;

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public List<EbikeStore> getEbikeStoreList() {
        return ebikeStoreList;
    }

    public void setEbikeStoreList(List<EbikeStore> ebikeStoreList) {
        this.ebikeStoreList = ebikeStoreList;
    }

    public LatLng getCenterLatLng() {
        return centerLatLng;
    }

    public void setCenterLatLng(LatLng centerLatLng) {
        this.centerLatLng = centerLatLng;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
