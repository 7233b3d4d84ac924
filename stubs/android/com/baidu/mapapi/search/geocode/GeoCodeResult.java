/*
 * Stand-in for the Baidu search SDK, which Maven Central does not serve: the answer to an address-to-point
 * search, which the app never asks for.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
