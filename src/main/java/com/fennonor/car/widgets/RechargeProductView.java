/*
 * Builds rows of RechargeProductCell from a product list, two products per row, and acts as a
 * single-choice group: clicking any slot selects it, clears all other slots and notifies
 * ProductSelectedListener. The selected slot is kept in currentSelectedProduct, and its view tag
 * is returned as the chosen product. Rows come from either PayGood or SimChargeProduct lists, and
 * the matching getter must be used because each casts the tag to its own type.
 */
package com.fennonor.car.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbetia.rkserverapi.po.PayGood;
import com.dalbetia.rkserverapi.po.SimChargeProduct;
import com.fennonor.car.R;

import java.util.List;

public class RechargeProductView extends LinearLayout implements View.OnClickListener {

    /**
     * Row count taken after the last generate call; onClick and selectFirstProduct use this
     * instead of getChildCount.
     */
    private int childCount;
    private View currentSelectedProduct;

    private ProductSelectedListener productSelectedListener;

    public RechargeProductView(Context context) {
        super(context);
    }

    public RechargeProductView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Steps i by 2 so each row takes items i and i+1; for example 5 products give rows for indexes
     * 0-1, 2-3 and 4, and the third row's second slot is hidden. Rows are appended without
     * removing existing ones, and the first product is clicked during this call, so the listener
     * fires here.
     */
    public void generateSimChargeProduct(Context context, List<SimChargeProduct> rechargeProductList) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < rechargeProductList.size(); i += 2) {
            // Inflated with a null parent, so layout params are set explicitly below.
            RechargeProductCell productCell = (RechargeProductCell) layoutInflater.inflate(R.layout.recharge_product, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.recharge_product_height));
            // Only rows after the first get a top margin, which spaces the rows apart.
            if (i > 0)
                layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0);
            productCell.setLayoutParams(layoutParams);
            addView(productCell);

            if (i < rechargeProductList.size()) {
                productCell.showSimChargeProduct1(rechargeProductList.get(i), RechargeProductView.this);
                // onClick runs here before childCount is updated, so it clears slots only across
                // the rows counted at the previous generate call.
                if (i == 0)
                    productCell.performClickProduct1();
            }
            else
                productCell.hideProduct1();
            // With an odd-length list the last row has no item i+1, so its second slot is hidden.
            if (i + 1 < rechargeProductList.size())
                productCell.showSimChargeProduct2(rechargeProductList.get(i + 1), RechargeProductView.this);
            else
                productCell.hideProduct2();
        }

        childCount = getChildCount();
    }

    /**
     * Same row building as generateSimChargeProduct, but tags hold PayGood, so
     * getCurrentSelectedProduct is the matching getter.
     */
    public void generateRechargeProduct(Context context, List<PayGood> rechargeProductList) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < rechargeProductList.size(); i += 2) {
            RechargeProductCell productCell = (RechargeProductCell) layoutInflater.inflate(R.layout.recharge_product, null);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.recharge_product_height));
            if (i > 0)
                layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin), 0, 0);
            productCell.setLayoutParams(layoutParams);
            addView(productCell);

            if (i < rechargeProductList.size()) {
                productCell.showProduct1(rechargeProductList.get(i), RechargeProductView.this);
                if (i == 0)
                    productCell.performClickProduct1();
            }
            else
                productCell.hideProduct1();
            if (i + 1 < rechargeProductList.size())
                productCell.showProduct2(rechargeProductList.get(i + 1), RechargeProductView.this);
            else
                productCell.hideProduct2();
        }

        childCount = getChildCount();
    }

    @Override
    public void onClick(View view) {
        // The clicked view is marked and the listener is told before other slots are cleared.
        // unselectProduct1 and unselectProduct2 skip the clicked view, so it stays selected.
        view.setSelected(true);
        currentSelectedProduct = view;

        if (productSelectedListener != null)
            productSelectedListener.selectProduct(view);

        // 取消其他商品的选中状态
        for (int i = 0; i < childCount; i++) {
            // The cast holds as long as rows are added only through the generate methods.
            RechargeProductCell productCell = (RechargeProductCell) getChildAt(i);
            productCell.unselectProduct1(view);
            productCell.unselectProduct2(view);
        }
    }

    /**
     * Selects by clicking the first slot, so the listener fires just as it does for a user tap.
     */
    public void selectFirstProduct() {
        if (childCount > 0)
            ((RechargeProductCell) getChildAt(0)).performClickProduct1();
    }

    /**
     * Clears only the tracked slot and does not call the listener.
     */
    public void cancelCurrentSelectedProduct() {
        if (currentSelectedProduct != null) {
            currentSelectedProduct.setSelected(false);
            currentSelectedProduct = null;
        }
    }

    /**
     * A SimChargeProduct tag here would throw ClassCastException, so use the getter that matches
     * the generate method.
     */
    public PayGood getCurrentSelectedProduct() {
        if (currentSelectedProduct != null)
            return (PayGood) currentSelectedProduct.getTag();
        return null;
    }

    public SimChargeProduct getCurrentSelectedSimChargeProduct() {
        if (currentSelectedProduct != null)
            return (SimChargeProduct) currentSelectedProduct.getTag();
        return null;
    }

    public interface ProductSelectedListener {
        void selectProduct(View rechargeProduct);
    }

    public void setProductSelectedListener(ProductSelectedListener productSelectedListener) {
        this.productSelectedListener = productSelectedListener;
    }

}
