/*
 * Makes the direct children of a layout act as radio buttons that can also be cleared. Each
 * child's index is stored as its tag; a tap selects that child and clears the rest, and a second
 * tap clears it, leaving -1 as the current index.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FilterRadioGroup extends LinearLayout implements View.OnClickListener{

    int currentSelected = -1;

    int count;

    public FilterRadioGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        count = this.getChildCount();
        for(int i =0 ;i<count;i++){
            // onClick reads this tag back as the index, so it must stay an integer.
            this.getChildAt(i).setTag(i);
            this.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.isSelected()){
            v.setSelected(false);
            currentSelected = -1;
        }else{
            v.setSelected(true);
            currentSelected = (int)v.getTag();
            for(int i = 0;i<count;i++){
                if(i!=currentSelected){
                    this.getChildAt(i).setSelected(false);
                }
            }
        }
    }

    public int getCurrentSelected() {
        return currentSelected;
    }

    public void setCurrentSelected(int currentSelected) {
        // Stores the index only; no child's selected state changes.
        this.currentSelected = currentSelected;
    }
}
