/*
 * A row with two product slots, product1 and product2, each a TextView that shows a product's
 * name, keeps the product object as its view tag and passes clicks to the given listener.
 * RechargeProductView fills rows through the show and hide methods and clears selection through
 * the unselect methods. The slot fields are set only in onFinishInflate, so the other methods need
 * the cell to come from a layout that contains both ids.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.fennonor.car.R;

public class RechargeProductCell extends LinearLayout {

    private TextView product1, product2;

    public RechargeProductCell(Context context) {
        super(context);
    }

    public RechargeProductCell(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The null checks cover a call made before onFinishInflate has found the slots.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (product1 != null)
            product1.setEnabled(enabled);
        if (product2 != null)
            product2.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        product1 = (TextView) findViewById(R.id.product1);
        product2 = (TextView) findViewById(R.id.product2);
    }

    /**
     * Compares by identity: the slot is cleared unless it is the view just clicked, so calling
     * this on every cell leaves the clicked slot selected.
     */
    public void unselectProduct1(View currentSelectedProduct) {
        if (currentSelectedProduct != product1)
            product1.setSelected(false);
    }

    public void showProduct1(PayGood rechargeProduct, OnClickListener clickListener) {
        product1.setVisibility(VISIBLE);
        // The tag is how RechargeProductView's getters read the chosen product back later.
        product1.setTag(rechargeProduct);
        product1.setText(rechargeProduct.getName());
        product1.setOnClickListener(clickListener);
    }

    public void showSimChargeProduct1(SimChargeProduct rechargeProduct, OnClickListener clickListener) {
        product1.setVisibility(VISIBLE);
        product1.setTag(rechargeProduct);
        product1.setText(rechargeProduct.getName());
        product1.setOnClickListener(clickListener);
    }

    public void hideProduct1() {
        // INVISIBLE keeps the slot's space in the row's layout, unlike GONE.
        product1.setVisibility(INVISIBLE);
    }

    public void performClickProduct1() {
        // performClick runs the listener given to showProduct1 or showSimChargeProduct1, so it
        // only selects something after one of those calls.
        product1.performClick();
    }

    public void unselectProduct2(View currentSelectedProduct) {
        if (currentSelectedProduct != product2)
            product2.setSelected(false);
    }

    public void showProduct2(PayGood rechargeProduct, OnClickListener clickListener) {
        product2.setVisibility(VISIBLE);
        product2.setTag(rechargeProduct);
        product2.setText(rechargeProduct.getName());
        product2.setOnClickListener(clickListener);
    }

    public void showSimChargeProduct2(SimChargeProduct rechargeProduct, OnClickListener clickListener) {
        product2.setVisibility(VISIBLE);
        product2.setTag(rechargeProduct);
        product2.setText(rechargeProduct.getName());
        product2.setOnClickListener(clickListener);
    }

    public void hideProduct2() {
        product2.setVisibility(INVISIBLE);
    }


}
