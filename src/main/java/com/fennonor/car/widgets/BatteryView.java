/*
 * Keeps a battery level as a count of charged segments out of a segment total, and has drawing
 * code for a battery frame, a terminal nub on the right and one solid bar per charged segment.
 * Drawing reads the size cached in onMeasure, the paints built by init and the colour from
 * setColor.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BatteryView  extends LinearLayout{

    // 当前电量值
    private int mPower= 3;
    private int powerTotal = 6;
    private int mColor = Color.BLACK;
    private Paint borderPaint;
    private Paint fillPaint;
    int strokeWidth=6;
    int padding=6;
    int hspace=6;

    private int width;
    private int height;
    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        width=this.getMeasuredWidth();
        height=this.getMeasuredHeight();
        init();
    }

    private void init(){
        borderPaint=new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(strokeWidth);
        fillPaint=new Paint();
        fillPaint.setColor(Color.BLACK);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeWidth(strokeWidth);
        // This FILL replaces the STROKE style set above, so the nub and the bars are solid.
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so the drawing code can size the battery from the measured bounds.
        width=this.getMeasuredWidth();
        height=this.getMeasuredHeight();
    }


    @Override
    protected void onDraw(Canvas canvas) {


        super.onDraw(canvas);

    }

    private void drawBatteryBorder(Canvas canvas){
        RectF rectf1=new RectF(padding,padding, width-padding,height-padding);
        canvas.drawRect(rectf1, borderPaint);
        RectF rectF2=new RectF(width-padding, 0.5f*height-6, width, 0.5f*height+6);
        fillPaint.setColor(mColor);
        canvas.drawRect(rectF2,fillPaint);

        int averageWidth=width-2*padding-2*strokeWidth;
        // Segments share the inner width left after powerTotal+1 gaps, using integer division.
        // Width 200 gives 176 inner and (176-42)/6 = 22 px per segment, so segment 1 spans x 18 to
        // 40 and segment 2 spans 46 to 68.
        int singleWidth=(averageWidth-(powerTotal+1)*hspace)/powerTotal;
        for(int i=1;i<=mPower;i++){
            RectF rect=new RectF(
                    padding+strokeWidth+hspace*i+(i-1)*singleWidth,padding+strokeWidth+2,
                    padding+strokeWidth+hspace*i+singleWidth*i,height-padding-strokeWidth-2);
            canvas.drawRect(rect,fillPaint);
        }


    }

    public void setPowerTotal(int powerTotal){
        this.powerTotal=powerTotal;
    }

    public void setPower(int power){

        this.mPower=power;
        // Clamps against the total in effect at this call: with total 6, -2 becomes 0 and 9
        // becomes 6.
        if (this.mPower < 0)
            this.mPower = 0;
        if (this.mPower > powerTotal)
            this.mPower = powerTotal;

        invalidate();
    }

    public void setColor(int color){

        this.mColor = color;
        invalidate();
    }

    public int getPower(){
        return mPower;
    }

    public int getPowerTotal(){
        return powerTotal;
    }




}
