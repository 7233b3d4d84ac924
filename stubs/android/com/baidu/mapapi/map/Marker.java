/*
 * Stand-in for the Baidu map SDK, which Maven Central does not serve: a marker on the map: an image
 * standing with its bottom centre on a point, with the extra data the app attaches.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;
    private Bundle extraInfo;
    final Rect drawnBounds = new Rect();

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    void draw(Canvas canvas, Projection projection, Context context) {
        Point p = projection.toScreenLocation(position);
        Bitmap bitmap = icon != null ? icon.getBitmap(context) : null;
        if (bitmap != null) {
            drawnBounds.set(p.x - bitmap.getWidth() / 2, p.y - bitmap.getHeight(),
                    p.x + bitmap.getWidth() / 2, p.y);
            canvas.drawBitmap(bitmap, null, drawnBounds, null);
        } else {
            drawnBounds.set(p.x - 12, p.y - 24, p.x + 12, p.y);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(p.x, p.y - 12, 12, paint);
        }
    }
}
