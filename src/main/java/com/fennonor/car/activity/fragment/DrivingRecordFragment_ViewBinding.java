/*
 * Binds the four views of DrivingRecordFragment's layout into the fragment's fields when it is
 * constructed, and clears them on unbind so the fragment keeps no view references afterwards.
 */
package com.fennonor.car.activity.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

public class DrivingRecordFragment_ViewBinding<T extends DrivingRecordFragment> implements Unbinder {
    protected T target;

    public DrivingRecordFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Each lookup is required: ButterKnife's finder throws if the id is absent from source or
        // the view is not of the given class, and it names the quoted field in the message.
        target.emptyLayout = finder.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", SwipeRefreshLayout.class);
        target.recyclerview = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
        target.noDataNote = finder.findRequiredViewAsType(source, R.id.noDataNote, "field 'noDataNote'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.emptyLayout = null;
        target.recyclerview = null;
        target.ptrLayout = null;
        target.noDataNote = null;

        this.target = null;
    }
}
