/*
 * Small working replacement for PickerView (com.bigkoo.pickerview), which Maven Central does
 * not serve: an item that names itself in a
 * picker's wheel.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
