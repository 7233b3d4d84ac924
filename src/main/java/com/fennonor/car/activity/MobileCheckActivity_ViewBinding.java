/*
 * Binds MobileCheckActivity's toolbar, the number and code inputs, the get-code text and the check
 * button. It also routes the button's clicks to checkMobile. unbind undoes both: it nulls the
 * fields, removes the click listener and drops the target, so a second unbind throws.
 */
package com.fennonor.car.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.fennonor.car.R;

public class MobileCheckActivity_ViewBinding<T extends MobileCheckActivity> implements Unbinder {

    protected T target;
    /**
     * Holds the check button so unbind can still remove its listener after the target's fields are
     * nulled.
     */
    private View view2131296387;

    public MobileCheckActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.mobileNum = finder.findRequiredViewAsType(source, R.id.mobileNum, "field 'mobileNum'", MaterialEditText.class);
        target.vericode = finder.findRequiredViewAsType(source, R.id.vericode, "field 'vericode'", MaterialEditText.class);
        target.getVeriCode = finder.findRequiredViewAsType(source, R.id.getVeriCode, "field 'getVeriCode'", TextView.class);
        // The button is looked up first as a plain View and then cast, because it serves both the
        // field and the click binding. The description string names both in any lookup error.
        View view = finder.findRequiredView(source, R.id.checkBtn, "field 'checkBtn' and method 'checkMobile'");
        target.checkBtn = finder.castView(view, R.id.checkBtn, "field 'checkBtn'", Button.class);
        view2131296387 = view;
        // Butterknife's debouncing listener ignores a second click that arrives before the first
        // one has been handled, so a double tap does not run checkMobile twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.checkMobile();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.mobileNum = null;
        target.vericode = null;
        target.getVeriCode = null;
        target.checkBtn = null;

        // Removing the listener stops later clicks from calling checkMobile on an activity whose
        // fields are already null.
        view2131296387.setOnClickListener(null);
        view2131296387 = null;

        this.target = null;
    }
}
