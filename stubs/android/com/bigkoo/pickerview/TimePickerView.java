/*
 * Small working replacement for PickerView (com.bigkoo.pickerview), which Maven Central does
 * not serve: picks a date and time within a
 * range. Builder.setType chooses which of year, month, day, hour, minute and second get a wheel;
 * the others keep the value given to setDate. A custom layout (setLayoutRes) is shown above the
 * wheels and handed to its CustomListener, whose buttons call returnData and dismiss; without
 * one the picker has its own 取消 / 确定 bar.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final Calendar date;
    private final Calendar start;
    private final Calendar end;
    private final NumberPicker[] pickers = new NumberPicker[6];

    TimePickerView(Builder builder) {
        super(builder.context);
        listener = builder.listener;
        contentTextSize = builder.contentSize;
        date = builder.date != null ? (Calendar) builder.date.clone() : Calendar.getInstance();
        start = builder.start;
        end = builder.end;
        buildFrame(builder.layoutRes, builder.customListener, "", 0xFFCCCCCC);
        for (int i = 0; i < 6; i++) {
            if (builder.type[i]) {
                pickers[i] = addWheel(builder.labels[i]);
                int min = i == 0 ? (start != null ? start.get(Calendar.YEAR) : date.get(Calendar.YEAR) - 50)
                        : i == 2 ? 1 : 0;
                int max = i == 0 ? (end != null ? end.get(Calendar.YEAR) : date.get(Calendar.YEAR) + 50)
                        : i == 1 ? 11 : i == 2 ? 31 : i == 3 ? 23 : 59;
                pickers[i].setMinValue(min);
                pickers[i].setMaxValue(max);
                pickers[i].setValue(date.get(FIELDS[i]));
                if (i == 1) {
                    String[] months = new String[12];
                    for (int m = 0; m < 12; m++) {
                        months[m] = String.valueOf(m + 1);
                    }
                    pickers[i].setDisplayedValues(months);
                }
            }
        }
    }

    /** Reports the date on the wheels, kept within the range, to the listener. */
    @Override
    public void returnData() {
        Calendar chosen = (Calendar) date.clone();
        for (int i = 0; i < 6; i++) {
            if (pickers[i] != null) {
                int value = pickers[i].getValue();
                if (i == 2) {
                    value = Math.min(value, chosen.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                chosen.set(FIELDS[i], value);
            }
        }
        if (start != null && chosen.before(start)) {
            chosen = (Calendar) start.clone();
        }
        if (end != null && chosen.after(end)) {
            chosen = (Calendar) end.clone();
        }
        if (listener != null) {
            listener.onTimeSelect(chosen.getTime(), null);
        }
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date, start, end;
        private int layoutRes;
        private CustomListener customListener;
        private int contentSize = 18;
        private boolean[] type = {true, true, true, false, false, false};
        private String[] labels = {"", "", "", "", "", ""};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar start, Calendar end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        public Builder setContentSize(int size) {
            contentSize = size;
            return this;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        /** The wheels here keep Android's own row spacing. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        /** Labels always stand beside their wheel here. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
