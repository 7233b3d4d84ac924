/*
 * Builds a vertical column of two square 40dp buttons in code and handles both clicks in one
 * listener, telling them apart by identity. Nothing happens until setMapView() has supplied a map.
 * Each click then reads the current zoom, steps it by one level and clamps it.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.TextureMapView;

/**
 * The map's own zoom buttons: "+" zooms in and "−" zooms out one level, within the map's levels
 * (4 to 21).
 */
public class ZoomControlView extends LinearLayout implements View.OnClickListener {

    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;

    private final Button zoomInButton;
    private final Button zoomOutButton;
    private TextureMapView mapView;

    public ZoomControlView(Context context) {
        this(context, null);
    }

    public ZoomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        zoomInButton = new Button(context);
        zoomInButton.setText("+");
        zoomOutButton = new Button(context);
        zoomOutButton.setText("−");
        // Both buttons share the same size, zero padding and this view as their listener.
        for (Button button : new Button[]{zoomInButton, zoomOutButton}) {
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(this);
            addView(button, new LayoutParams(size, size));
        }
    }

    public void setMapView(TextureMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onClick(View v) {
        if (mapView == null) {
            return;
        }
        BaiduMap map = mapView.getMap();
        // The current level goes up or down by one and keeps its fraction, so 15.4 zooms in to
        // 16.4.
        float zoom = map.getMapStatus().zoom + (v == zoomInButton ? 1 : -1);
        // The result is clamped to the range: at 21 a "+" stays at 21, and at 4.5 a "−" goes to 4
        // rather than 3.5.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
    }
}
