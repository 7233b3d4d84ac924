/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: something drawn on the map (a
 * marker or a line), as BaiduMap.addOverlay returns it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;

public abstract class Overlay {
    int zIndex;

    abstract void draw(Canvas canvas, Projection projection, Context context);
}
