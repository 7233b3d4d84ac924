/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: a change of the map's camera,
 * made by MapStatusUpdateFactory and worked out against the map's current status and size.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int width;
    final int height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }

    MapStatus apply(MapStatus current, int viewWidth, int viewHeight) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom : zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = Projection.zoomToFit(bounds, width > 0 ? width : viewWidth, height > 0 ? height : viewHeight);
        }
        return new MapStatus(newTarget, Projection.clampZoom(newZoom));
    }
}
