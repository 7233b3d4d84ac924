package com.fennonor.car.content;

import android.support.v7.widget.Toolbar;

/**
 * Implemented by an activity whose hosted fragment hands it the toolbar to install.
 */
public interface FragmentHandleBack {
    void handleToolBar(Toolbar toolbar);
}
