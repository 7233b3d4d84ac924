/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: receives a DistrictSearch's answer.
 */
package com.baidu.mapapi.search.district;

public interface OnGetDistricSearchResultListener {
    void onGetDistrictResult(DistrictResult result);
}
