/*
 * A discount row made of an icon, a text and a checkbox, bound from its inflated layout in
 * onFinishInflate, so the setters work only on a row inflated from a layout. A tap on the row or a
 * checked change on the checkbox first tells the listener, then flips the checkbox's selected
 * state (not its checked state). The group drives the row through selected, unSelected,
 * enableDiscount and unableDiscount.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennonor.car.R;

public class DiscountItemView extends LinearLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    private ImageView discountImage;
    private TextView discountText;
    private CheckBox discountCheckBox;

    private DiscountItemSelectedListener discountItemSelectedListener;

    public DiscountItemView(Context context) {
        super(context);
    }

    public DiscountItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        discountImage = (ImageView)findViewById(R.id.discountImage);
        discountText = (TextView)findViewById(R.id.discountText);
        discountCheckBox = (CheckBox)findViewById(R.id.discountCheckBox);
        setOnClickListener(this);
        discountCheckBox.setOnCheckedChangeListener(this);
    }

    public void setDiscountText(String text){
        discountText.setText(text);
    }

    @Override
    public void onClick(View v) {
        if(discountItemSelectedListener != null){
            // Notifying first lets the group unmark the other rows before this one flips its own
            // mark.
            discountItemSelectedListener.selectDiscountItem(this);
        }
        // Flipping also unmarks a row that was already marked, matching the group's rule that
        // tapping again clears the choice.
        discountCheckBox.setSelected(!discountCheckBox.isSelected());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(discountItemSelectedListener != null){
            discountItemSelectedListener.selectDiscountItem(this);
        }
        discountCheckBox.setSelected(!discountCheckBox.isSelected());
    }

    public void unSelected(){
        discountCheckBox.setSelected(false);
    }

    public void selected(){
        discountCheckBox.setSelected(true);
    }

    /**
     * Re-enabling clears any mark, and the group re-marks the chosen row afterwards.
     */
    public void enableDiscount(){
        setEnabled(true);
        setClickable(true);
        discountCheckBox.setEnabled(true);
        discountCheckBox.setClickable(true);
        discountCheckBox.setSelected(false);
        discountImage.setImageResource(R.drawable.ic_discount);
        discountText.setTextColor(getResources().getColor(R.color.text));
    }


    /**
     * A disabled row takes no clicks, loses its mark, and switches to the disable icon and the
     * hint text colour.
     */
    public void unableDiscount(){
        setEnabled(false);
        setClickable(false);
        discountCheckBox.setEnabled(false);
        discountCheckBox.setClickable(false);
        discountCheckBox.setSelected(false);
        discountImage.setImageResource(R.drawable.ic_discount_disable);
        discountText.setTextColor(getResources().getColor(R.color.hint_text));
    }


    public interface DiscountItemSelectedListener{
        void selectDiscountItem(DiscountItemView discountItem);
    }

    public void setDiscountItemSelectedListener(DiscountItemSelectedListener discountItemSelectedListener) {
        this.discountItemSelectedListener = discountItemSelectedListener;
    }
}
