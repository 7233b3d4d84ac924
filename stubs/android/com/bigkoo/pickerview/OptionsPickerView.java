/*
 * Small working replacement for PickerView (com.bigkoo.pickerview), which Maven Central does
 * not serve: picks one to three options, the
 * second (and third) list either linked to the choice before it (setPicker) or independent
 * (setNPicker). Items show their IPickerViewData text, else their toString(). 确定 reports the
 * chosen positions.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Linked mode here covers two levels only: setPicker takes a first list and the second-level lists
 * that hang from it, and keeps the third wheel hidden. The library's setPicker also takes
 * third-level lists linked to the second choice.
 */
public class OptionsPickerView<T> extends BasePickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel1, wheel2, wheel3;
    private List<T> items1;
    private List<List<T>> linked2;
    private List<T> items2, items3;

    OptionsPickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        textColorCenter = builder.textColorCenter;
        contentTextSize = builder.contentTextSize;
        buildFrame(0, null, builder.title, builder.dividerColor);
        wheel1 = addWheel(null);
        wheel2 = addWheel(null);
        wheel3 = addWheel(null);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (linked2 != null) {
                setValues(wheel2, texts(newVal < linked2.size() ? linked2.get(newVal) : null));
                wheel2.setValue(0);
            }
        });
    }

    public void setPicker(List<T> options1Items) {
        setPicker(options1Items, null);
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        items1 = options1Items;
        linked2 = options2Items;
        items2 = null;
        items3 = null;
        setValues(wheel1, texts(items1));
        wheel2.setVisibility(linked2 != null ? View.VISIBLE : View.GONE);
        wheel3.setVisibility(View.GONE);
        if (linked2 != null) {
            setValues(wheel2, texts(linked2.isEmpty() ? null : linked2.get(0)));
        }
    }

    public void setNPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        items1 = options1Items;
        linked2 = null;
        items2 = options2Items;
        items3 = options3Items;
        setValues(wheel1, texts(items1));
        setValues(wheel2, texts(items2));
        setValues(wheel3, texts(items3));
        wheel2.setVisibility(items2 != null ? View.VISIBLE : View.GONE);
        wheel3.setVisibility(items3 != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void returnData() {
        if (listener != null && items1 != null && !items1.isEmpty()) {
            // The view handed to the listener is always null here, where the library passes the
            // view that was clicked.
            listener.onOptionsSelect(wheel1.getValue(),
                    wheel2.getVisibility() == View.VISIBLE ? wheel2.getValue() : 0,
                    wheel3.getVisibility() == View.VISIBLE ? wheel3.getValue() : 0, null);
        }
    }

    private String[] texts(List<?> items) {
        if (items == null) {
            return new String[0];
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        return texts;
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int color) {
            dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            textColorCenter = color;
            return this;
        }

        public Builder setContentTextSize(int size) {
            contentTextSize = size;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }
}
