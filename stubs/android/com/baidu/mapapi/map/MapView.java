/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: the map view, a plain Android
 * view group. Child 0 draws the map (a plain background, the overlays and the user's location)
 * and follows drags and taps, child 1 is the logo image, child 2 the zoom buttons; an info
 * window is added after them, standing over its point.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ZoomControls;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private final View surface;
    private View infoWindowView;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new ImageView(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START));
        ZoomControls zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> map.setMapStatus(
                MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1)));
        zoomControls.setOnZoomOutClickListener(v -> map.setMapStatus(
                MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1)));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        getChildAt(2).setVisibility(show ? VISIBLE : GONE);
    }

    /** The stand-in map draws no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /**
     * Empty here, whereas the SDK's MapView uses this lifecycle call to resume drawing its map.
     */
    public void onResume() {
    }

    /**
     * Empty here, whereas the SDK's MapView uses this lifecycle call to pause drawing its map.
     */
    public void onPause() {
    }

    /**
     * Here this only clears the overlays, whereas the SDK's MapView also releases the resources of
     * its map on destroy.
     */
    public void onDestroy() {
        map.clear();
    }

    void invalidateMap() {
        surface.invalidate();
        requestLayout();
    }

    void addInfoWindowView(View view) {
        infoWindowView = view;
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == infoWindowView) {
            infoWindowView = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.onSize(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Point anchor = map.infoWindowAnchor();
        if (infoWindowView != null && anchor != null) {
            int w = infoWindowView.getMeasuredWidth();
            int h = infoWindowView.getMeasuredHeight();
            infoWindowView.layout(anchor.x - w / 2, anchor.y - h, anchor.x - w / 2 + w, anchor.y);
        }
    }

    private final class Surface extends View {
        private final Paint grid = new Paint();
        private final int touchSlop;
        private float downX, downY;
        private boolean dragging;

        Surface(Context context) {
            super(context);
            setBackgroundColor(Color.rgb(236, 232, 224));
            grid.setColor(Color.rgb(220, 215, 205));
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int x = 0; x < getWidth(); x += 64) {
                canvas.drawLine(x, 0, x, getHeight(), grid);
            }
            for (int y = 0; y < getHeight(); y += 64) {
                canvas.drawLine(0, y, getWidth(), y, grid);
            }
            map.draw(canvas, getContext());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    float dy = event.getY() - downY;
                    if (dragging || Math.hypot(dx, dy) > touchSlop) {
                        map.dragBy(dx, dy, !dragging);
                        dragging = true;
                        downX = event.getX();
                        downY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.dragEnd();
                    } else {
                        map.tap((int) event.getX(), (int) event.getY());
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
