/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: an item the marker clustering
 * utility places on the map: its point and image.
 */
package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    BitmapDescriptor getBitmapDescriptor();
}
