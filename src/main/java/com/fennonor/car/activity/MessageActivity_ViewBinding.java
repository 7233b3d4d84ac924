/*
 * Binds the message screen's toolbar, list, refresh layouts and feedback button into fields of a
 * MessageActivity, then clears them on unbind. The constructor looks up each view by id in source
 * and fails if one is missing or has the wrong type. unbind nulls the same fields and drops the
 * target, so a second unbind throws.
 */
package com.fennonor.car.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.fennonor.car.R;

/**
 * Description：消息中心
 */
public class MessageActivity_ViewBinding<T extends MessageActivity> implements Unbinder {

    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    protected T target;

    public MessageActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        target.toolbar = finder.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.recyclerview = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
        target.ptrLayout = finder.findRequiredViewAsType(source, R.id.ptr_layout, "field 'ptrLayout'", SwipeRefreshLayout.class);
        target.feedBackBtn = finder.findRequiredViewAsType(source, R.id.feedBackBtn, "field 'feedBackBtn'", Button.class);
        target.emptyLayout = finder.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.toolbar = null;
        target.recyclerview = null;
        target.ptrLayout = null;
        target.feedBackBtn = null;
        target.emptyLayout = null;

        this.target = null;
    }
}
