/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: turns screen pixels into map
 * points and back, with the Web Mercator projection at the map's zoom (the world is 256 * 2^zoom
 * pixels wide) around the map's centre.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class Projection {
    static final float MIN_ZOOM = 4f;
    static final float MAX_ZOOM = 21f;

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        MapStatus status = map.getMapStatus();
        double world = worldSize(status.zoom);
        double x = mercatorX(status.target.longitude) + (point.x - map.width / 2.0) / world;
        double y = mercatorY(status.target.latitude) + (point.y - map.height / 2.0) / world;
        double lon = x * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lon);
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = map.getMapStatus();
        double world = worldSize(status.zoom);
        double x = (mercatorX(latLng.longitude) - mercatorX(status.target.longitude)) * world + map.width / 2.0;
        double y = (mercatorY(latLng.latitude) - mercatorY(status.target.latitude)) * world + map.height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double mercatorX(double lon) {
        return (lon + 180.0) / 360.0;
    }

    static double mercatorY(double lat) {
        double l = Math.max(-85.05, Math.min(85.05, lat));
        double rad = Math.toRadians(l);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2;
    }

    static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double dx = Math.abs(mercatorX(bounds.northeast.longitude) - mercatorX(bounds.southwest.longitude));
        double dy = Math.abs(mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude));
        double zx = dx > 0 && width > 0 ? Math.log(width / (dx * 256.0)) / Math.log(2) : MAX_ZOOM;
        double zy = dy > 0 && height > 0 ? Math.log(height / (dy * 256.0)) / Math.log(2) : MAX_ZOOM;
        return (float) Math.min(zx, zy);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
