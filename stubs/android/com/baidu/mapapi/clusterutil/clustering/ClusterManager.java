/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: the marker clustering utility.
 * The app uses only its listener type, which it calls itself when its data is loaded.
 */
package com.baidu.mapapi.clusterutil.clustering;

public class ClusterManager {
    public interface OnDataChangeStatusListener {
        void onDataChangeComplete();
    }
}
