package com.fennonor.car.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NestViewPager extends ViewPager {
    private boolean slidingRight=false;
    private boolean slidingLeft=false;
    private float lastX;
    public NestViewPager(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
    }
    public NestViewPager(Context context) {
        super(context);
    }

    /**
     * On the first page, a drag to the left keeps the touch in the pager, while a drag to the
     * right hands it to the parent. The last page mirrors this. Once claimed, a drag stays claimed
     * until ACTION_UP or ACTION_CANCEL.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev){
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = ev.getX();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                lastX=ev.getX();
                slidingRight=slidingLeft=false;
                break;
            case MotionEvent.ACTION_MOVE:
            float cur=ev.getX();
            // A single-page adapter is handled only by this first-page branch.
            if(getCurrentItem()==0){
               if(lastX>cur||slidingRight){
                   slidingRight=true;
                   lastX=ev.getX();
                   getParent().requestDisallowInterceptTouchEvent(true);
               }else{
                   getParent().requestDisallowInterceptTouchEvent(false);
               }

            }else if(getCurrentItem()==getAdapter().getCount()-1){
                if(lastX<cur||slidingLeft){
                    slidingLeft=true;
                    lastX=ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }else{
                    getParent().requestDisallowInterceptTouchEvent(false);
                }

            }
            break;
        }
        super.onTouchEvent(ev);
        // Always consumes the event, so touches never fall through to views underneath.
        return true;
    }
}
