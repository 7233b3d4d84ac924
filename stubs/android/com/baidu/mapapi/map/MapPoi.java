/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: a point of interest tapped on the
 * map. The stand-in map has no points of interest, so none is ever reported.
 */
package com.baidu.mapapi.map;

public final class MapPoi {
}
