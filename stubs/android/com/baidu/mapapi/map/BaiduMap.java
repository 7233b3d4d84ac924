/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: the map behind a MapView. It keeps
 * the camera (centre and zoom), the overlays, the info window and the user's location, draws
 * them on the MapView, and reports camera changes, taps and the end of the first layout to the
 * app's listeners; a tap reaches the marker drawn under it inside the view. There are no map
 * tiles; camera changes take effect at once.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<MapStatusUpdate> pendingUpdates = new ArrayList<>();
    // A map opens over Beijing at zoom 12 until it is told otherwise.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private boolean loaded;
    int width;
    int height;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return projection;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (width == 0 || height == 0) {
            // Bounds need the map's size: wait for the first layout.
            pendingUpdates.add(update);
            return;
        }
        MapStatus newStatus = update.apply(status, width, height);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
        status = newStatus;
        mapView.invalidateMap();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /**
     * Goes straight through setMapStatus with no animation, so the listener gets start, change and
     * finish within this one call, unlike the Baidu SDK, which moves the camera over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.invalidateMap();
        return overlay;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
        mapView.invalidateMap();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addInfoWindowView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            mapView.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidateMap();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        mapView.invalidateMap();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        mapView.invalidateMap();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded && callback != null) {
            mapView.post(callback::onMapLoaded);
        }
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    void onSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (width == 0 || height == 0) {
            return;
        }
        List<MapStatusUpdate> updates = new ArrayList<>(pendingUpdates);
        pendingUpdates.clear();
        for (MapStatusUpdate update : updates) {
            setMapStatus(update);
        }
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                mapView.post(() -> {
                    if (mapLoadedCallback != null) {
                        mapLoadedCallback.onMapLoaded();
                    }
                });
            }
        }
    }

    Point infoWindowAnchor() {
        if (infoWindow == null) {
            return null;
        }
        Point p = projection.toScreenLocation(infoWindow.position);
        p.y -= infoWindow.yOffset;
        return p;
    }

    /** Moves the centre by a drag of (dx, dy) pixels. */
    void dragBy(float dx, float dy, boolean first) {
        if (first && statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status, 1);
        }
        LatLng target = projection.fromScreenLocation(new Point((int) (width / 2f - dx), (int) (height / 2f - dy)));
        status = new MapStatus(target, status.zoom);
        mapView.invalidateMap();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void dragEnd() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    /** A tap at (x, y) in the view's pixels; one outside the view reaches nothing. */
    void tap(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return;
        }
        List<Overlay> reversed = new ArrayList<>(overlays);
        Collections.reverse(reversed);
        for (Overlay overlay : reversed) {
            if (overlay instanceof Marker && ((Marker) overlay).drawnBounds.contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (myLocationEnabled && myLocationData != null && myLocationClickListener != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocationData.latitude, myLocationData.longitude));
            if (Math.hypot(p.x - x, p.y - y) <= 30) {
                myLocationClickListener.onMyLocationClick();
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    void draw(Canvas canvas, Context context) {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.zIndex, b.zIndex));
        for (Overlay overlay : sorted) {
            overlay.draw(canvas, projection, context);
        }
        if (myLocationEnabled && myLocationData != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocationData.latitude, myLocationData.longitude));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            double metresPerPixel = 40075016.686 * Math.cos(Math.toRadians(myLocationData.latitude))
                    / Projection.worldSize(status.zoom);
            float radius = (float) (myLocationData.accuracy / metresPerPixel);
            if (myLocationConfiguration != null && radius > 0) {
                paint.setColor(myLocationConfiguration.accuracyCircleFillColor);
                canvas.drawCircle(p.x, p.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(myLocationConfiguration.accuracyCircleStrokeColor);
                canvas.drawCircle(p.x, p.y, radius, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            android.graphics.Bitmap own = myLocationConfiguration != null && myLocationConfiguration.customMarker != null
                    ? myLocationConfiguration.customMarker.getBitmap(context) : null;
            if (own != null) {
                canvas.drawBitmap(own, p.x - own.getWidth() / 2f, p.y - own.getHeight() / 2f, null);
            } else {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 14, paint);
                paint.setColor(Color.rgb(30, 120, 230));
                canvas.drawCircle(p.x, p.y, 10, paint);
            }
        }
    }
}
