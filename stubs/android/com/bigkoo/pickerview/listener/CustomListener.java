/*
 * Small working replacement for PickerView (com.bigkoo.pickerview), which Maven Central does
 * not serve: handed the custom layout of a
 * picker once it is inflated, to wire its own buttons.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
