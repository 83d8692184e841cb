package com.pelvara.oa.views;

import android.content.Context;

/**
 * Wheel of the twelve month names, the current month highlighted.
 */
public class MonthWheelAdapter extends PickerTextAdapter {

    public MonthWheelAdapter(MyDateAndTimePicker picker, Context context, String[] months, int current) {
        super(context, months, current);
    }
}
