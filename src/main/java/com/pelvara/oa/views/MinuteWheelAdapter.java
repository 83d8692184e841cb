package com.pelvara.oa.views;

import android.content.Context;

/**
 * Wheel of the minute options ("00", "05", ... or the quarters).
 */
public class MinuteWheelAdapter extends PickerTextAdapter {

    public MinuteWheelAdapter(MyDateAndTimePicker picker, Context context, String[] minutes) {
        super(context, minutes, 0);
    }
}
