/*
 * Builds a vertical list of discount rows, one per DiscountBean, with a title row first, and keeps
 * at most one row chosen. The host passes an amount to matchDiscount, which disables rows whose
 * enable amount exceeds it, enables the rest, and auto-selects the enabled row whose amount is
 * closest below or equal. Rows report taps through selectDiscountItem, which unmarks the other
 * rows, and getCurrentSelectDiscount hands back the chosen row's bean.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalbetia.rkserverapi.po.DiscountBean;
import com.fennonor.car.R;

import java.util.List;

/**
 * 折扣专用，用于单选的场景
 */
public class DiscountGroupView extends LinearLayout implements DiscountItemView.DiscountItemSelectedListener{

    /**
     * Child count is captured after building and includes the title row, so loops skip children
     * that are not DiscountItemView.
     */
    private int childCount;

    //当前选择的折扣
    private DiscountItemView currentSelectDiscountItem;

    //折扣在GroupView当中，折扣所对应的充值金额
    private float matchDiscountValue;

    //表征金额差额的值
    float diffvalue;
    //临时折扣项，表征根据matchDiscount选择可以使用的折扣。若有可以直接使用的，则不需要使用当前临时变量
    DiscountItemView tempDiscountItem;

    public DiscountGroupView(Context context) {
        super(context);
    }

    public DiscountGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void generateDiscountGroup(Context context, List<DiscountBean> discountBeans){
        if(discountBeans == null){
            return;
        }
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(discountBeans.size() > 0){
            View view = inflater.inflate(R.layout.discount_title, null);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.activity_margin_32), 0, getResources().getDimensionPixelOffset(R.dimen.activity_margin_32));
            view.setLayoutParams(layoutParams);
            addView(view);
        }

        for(int i=0;i<discountBeans.size();i++){
            DiscountBean bean = discountBeans.get(i);
            DiscountItemView discountItemView = (DiscountItemView)inflater.inflate(R.layout.discount_item_view, null);
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.discount_item_height));
            discountItemView.setLayoutParams(layoutParams);
            // The bean rides on the row's tag and is read back by matching and by
            // getCurrentSelectDiscount.
            discountItemView.setTag(bean);
            discountItemView.setDiscountText(bean.getRemark());
            discountItemView.setDiscountItemSelectedListener(this);
            // Rows are checked against the amount from the last matchDiscount call, or 0 if there
            // has been none.
            matchDiscountItemView(discountItemView);
            addView(discountItemView);
        }
        childCount = getChildCount();
    }

    @Override
    public void selectDiscountItem(DiscountItemView discountItem) {
        // Tapping the row that is already chosen clears the choice, and the row toggles its own
        // checkbox.
        if(currentSelectDiscountItem != null && currentSelectDiscountItem == discountItem){
            //再次点击已选中的项时取消选择
            currentSelectDiscountItem = null;
        }else{
            currentSelectDiscountItem = discountItem;
            for(int i = 0 ; i < childCount;i++){
                View view = getChildAt(i);
                if(! (view instanceof DiscountItemView)){
                    continue;
                }
                if(view != discountItem){
                    ((DiscountItemView) view).unSelected();
                }
            }
        }

    }


    /**
     * Returns null when no row is chosen.
     */
    public DiscountBean getCurrentSelectDiscount(){
        return currentSelectDiscountItem != null ? (DiscountBean)currentSelectDiscountItem.getTag() : null;
    }


    //把折扣Group当中的折扣项匹配一遍
    public void matchDiscount(float matchDiscountValue){
        currentSelectDiscountItem = null;
        tempDiscountItem = null;
        // -1 marks that no enabled row has been seen yet; differences are never negative, so the
        // marker can't clash with a real difference.
        diffvalue = -1;
        this.matchDiscountValue = matchDiscountValue;
        for(int i = 0 ; i < childCount;i++){
            View view = getChildAt(i);
            if(! (view instanceof DiscountItemView)){
                continue;
            }
            matchDiscountItemView((DiscountItemView)view);
        }
        // Amount 100 with rows needing 50, 80 and 120: 120 is disabled, 50 is recorded with diff
        // 50, then 80 replaces it with diff 30, so 80 is selected.
        if(tempDiscountItem != null){
            currentSelectDiscountItem = tempDiscountItem;
            currentSelectDiscountItem.selected();
        }
    }

    private void matchDiscountItemView(DiscountItemView discountItemView){
        DiscountBean discountBean = (DiscountBean)discountItemView.getTag();
        float value = discountBean.getEnableAmount();
        if(value > matchDiscountValue){
            //如果折扣大于了金额，则说明当前折扣不能使用
            discountItemView.unableDiscount();
        }else{
            //如果目前还没有匹配到，则表示需要记录
            float diff = Math.abs(matchDiscountValue - value);
            if(diffvalue == -1){
                diffvalue = diff;
                tempDiscountItem = discountItemView;
            }else{
                // Strict comparison keeps the first row on a tie.
                if(diff < diffvalue){
                    //如果该项的差额小于之前记录的项，则需要交换
                    diffvalue = diff;
                    tempDiscountItem = discountItemView;
                }
            }
            // Enabling also clears the row's checkbox mark, so the chosen row is re-marked after
            // the loop.
            discountItemView.enableDiscount();
        }
        //尝试匹配的过程当中确保折扣项目不改变
        currentSelectDiscountItem = null;
    }

}
