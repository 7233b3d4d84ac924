/*
 * Small working replacement for MPAndroidChart, which Maven Central does not serve: a view that
 * draws the line data it is given, with a left y axis (five labelled steps), x labels at whole x
 * values from the x axis's formatter, dashed grids, the lines (straight or curved), their
 * circles, values and fill, and a legend. Without data it shows the no-data text. Touch, drag
 * and zoom are not offered, so switching them off changes nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;
import java.util.Locale;

/**
 * Keeps a right y axis only so callers can set it up: onDraw never reads axisRight, so no right
 * axis is drawn even when it is enabled, unlike MPAndroidChart, which draws one by default.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.rgb(247, 189, 51);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    public void setData(LineData data) {
        this.data = data;
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        paint.setPathEffect(null);
        if (data == null || data.getEntryCount() == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        float yMin = data.getYMin(), yMax = data.getYMax();
        if (yMax - yMin < 1e-6f) {
            yMin -= 1;
            yMax += 1;
        }
        float pad = (yMax - yMin) * 0.1f;
        yMin -= pad;
        yMax += pad;
        float xMin = data.getXMin(), xMax = data.getXMax();
        if (xMax - xMin < 1e-6f) {
            xMax = xMin + 1;
        }

        float legendHeight = legend.isEnabled() ? textSize * 2 : 0;
        float left = 8 * density;
        if (axisLeft.isEnabled()) {
            left += Math.max(paint.measureText(label(yMin)), paint.measureText(label(yMax))) + 4 * density;
        }
        RectF content = new RectF(left, 8 * density, getWidth() - 8 * density,
                getHeight() - legendHeight - (xAxis.isEnabled() ? textSize + 8 * density : 8 * density));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        // y grid, labels and axis line
        for (int i = 0; i <= 4; i++) {
            // The five labels split the padded range evenly rather than at rounded steps as
            // MPAndroidChart picks them; data from 0 to 10 pads to -1..11 and is labelled -1, 2,
            // 5, 8 and 11.
            float value = yMin + (yMax - yMin) * i / 4f;
            float y = toY(value, yMin, yMax, content);
            if (axisLeft.isEnabled()) {
                gridPaint(axisLeft.getGridColor(), axisLeft.getGridDashPathEffect());
                canvas.drawLine(content.left, y, content.right, y, paint);
                textPaint(axisLeft.getTextColor(), Paint.Align.RIGHT, textSize);
                canvas.drawText(label(value), content.left - 4 * density, y + textSize / 3, paint);
            }
        }
        if (axisLeft.isEnabled()) {
            // The zero line takes the axis line colour and a one-dp width, since this YAxis has no
            // colour or width for it, unlike MPAndroidChart's setZeroLineColor and
            // setZeroLineWidth.
            if (axisLeft.isDrawZeroLineEnabled() && yMin < 0 && yMax > 0) {
                gridPaint(axisLeft.getAxisLineColor(), null);
                float y0 = toY(0, yMin, yMax, content);
                canvas.drawLine(content.left, y0, content.right, y0, paint);
            }
            gridPaint(axisLeft.getAxisLineColor(), null);
            canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
        }

        // x grid, labels and axis line
        if (xAxis.isEnabled()) {
            int first = (int) Math.ceil(xMin), last = (int) Math.floor(xMax);
            float widest = 0;
            for (int x = first; x <= last; x++) {
                widest = Math.max(widest, paint.measureText(xLabel(x)));
            }
            float step = (content.width() / (xMax - xMin));
            int every = Math.max(1, (int) Math.ceil((widest + 6 * density) / step));
            boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
            for (int x = first; x <= last; x += every) {
                float px = toX(x, xMin, xMax, content);
                gridPaint(xAxis.getGridColor(), xAxis.getGridDashPathEffect());
                canvas.drawLine(px, content.top, px, content.bottom, paint);
                textPaint(xAxis.getTextColor(), Paint.Align.CENTER, textSize);
                canvas.drawText(xLabel(x), px, bottom ? content.bottom + textSize + 2 * density
                        : content.top + textSize, paint);
            }
            gridPaint(xAxis.getAxisLineColor(), null);
            float ya = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, ya, content.right, ya, paint);
        }

        // lines
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSet(canvas, (LineDataSet) data.getDataSetByIndex(i), content, xMin, xMax, yMin, yMax, textSize);
        }

        // legend
        if (legend.isEnabled()) {
            float x = content.left;
            float y = getHeight() - textSize / 2;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                LineDataSet set = (LineDataSet) data.getDataSetByIndex(i);
                float size = set.getFormSize() * density;
                paint.setPathEffect(null);
                paint.setColor(set.getColor());
                if (legend.getForm() == Legend.LegendForm.LINE) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getFormLineWidth() * density);
                    canvas.drawLine(x, y - textSize / 3, x + size, y - textSize / 3, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, y - textSize / 3 - size / 2, x + size, y - textSize / 3 + size / 2, paint);
                }
                textPaint(legend.getTextColor(), Paint.Align.LEFT, textSize);
                String label = set.getLabel() != null ? set.getLabel() : "";
                canvas.drawText(label, x + size + 4 * density, y, paint);
                x += size + 12 * density + paint.measureText(label);
            }
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, RectF content, float xMin, float xMax,
                         float yMin, float yMax, float textSize) {
        List<Entry> values = set.getValues();
        if (values.isEmpty()) {
            return;
        }
        Path line = new Path();
        float prevX = 0, prevY = 0;
        for (int i = 0; i < values.size(); i++) {
            float x = toX(values.get(i).getX(), xMin, xMax, content);
            float y = toY(values.get(i).getY(), yMin, yMax, content);
            if (i == 0) {
                line.moveTo(x, y);
            } else if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float mid = (prevX + x) / 2;
                line.cubicTo(mid, prevY, mid, y, x, y);
            } else {
                line.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(prevX, content.bottom);
            fill.lineTo(toX(values.get(0).getX(), xMin, xMax, content), content.bottom);
            fill.close();
            if (set.getFillDrawable() != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            } else {
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        for (Entry e : values) {
            float x = toX(e.getX(), xMin, xMax, content);
            float y = toY(e.getY(), yMin, yMax, content);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, set.getCircleRadius() * density / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                textPaint(set.getColor(), Paint.Align.CENTER, set.getValueTextSize() * density);
                canvas.drawText(label(e.getY()), x, y - 5 * density, paint);
            }
        }
        paint.setTextSize(textSize);
    }

    private String xLabel(int x) {
        if (xAxis.getValueFormatter() != null) {
            String label = xAxis.getValueFormatter().getFormattedValue(x, xAxis);
            return label != null ? label : "";
        }
        return label(x);
    }

    private static String label(float value) {
        if (Math.abs(value - Math.round(value)) < 1e-3f) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }

    private void gridPaint(int color, android.graphics.PathEffect effect) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(color);
        paint.setPathEffect(effect);
    }

    private void textPaint(int color, Paint.Align align, float size) {
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTextSize(size);
    }

    private static float toX(float x, float xMin, float xMax, RectF content) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private static float toY(float y, float yMin, float yMax, RectF content) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }
}
