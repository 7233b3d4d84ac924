/*
 * Keeps exactly one added PayWayView selected, like a radio group: each added view reports clicks
 * back here, and the group selects the clicked view, deselects the rest and remembers it for
 * getCurrentPayWay.
 */
package com.fennonor.car.content;

import com.fennonor.car.model.PayWay;
import com.fennonor.car.widgets.PayWayView;

import java.util.ArrayList;
import java.util.List;

public class PayWayGroup implements PayWayView.PayWayOnClickListener {
    private List<PayWayView> payWayViews = new ArrayList<>();
    private PayWayView currentPayWayView;

    public PayWayGroup() {
    }

    public void addPayWay(PayWayView payWayView) {
        payWayView.setPayWayOnClickListener(this);
        this.payWayViews.add(payWayView);
    }

    public void setDefaultSelectPayWay() {
        if (this.payWayViews != null && this.payWayViews.size() > 0) {
            // performClick goes through the view's own click handling rather than selecting
            // directly; with no views added, nothing is selected.
            this.payWayViews.get(0).performClick();
        }
    }

    @Override
    public void onPayWayClick(PayWayView clickPayWayView) {
        this.currentPayWayView = clickPayWayView;
        clickPayWayView.setSelected(true);

        for (PayWayView payWayView : this.payWayViews) {
            if (payWayView != clickPayWayView) {
                payWayView.setSelected(false);
            }
        }

    }

    public PayWay getCurrentPayWay() {
        // Returns the way of the last clicked view, so a view must have been clicked or
        // default-selected first.
        return this.currentPayWayView.payWay;
    }
}
