/*
 * Stand-in for the Baidu location SDK, which Maven Central does not serve: receives the locations a
 * LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
