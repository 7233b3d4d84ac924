/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: the city whose outline a district
 * search asks for.
 */
package com.baidu.mapapi.search.district;

public class DistrictSearchOption {
    String cityName;

    public DistrictSearchOption cityName(String cityName) {
        this.cityName = cityName;
        return this;
    }
}
