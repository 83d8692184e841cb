/*
 * Builds the 24 zero-padded hour labels for each adapter and passes them with the current index to
 * PickerTextAdapter.
 */
package com.pelvara.oa.views;

import android.content.Context;

/**
 * Wheel of the hours "00" to "23", the current hour highlighted.
 */
public class HourWheelAdapter extends PickerTextAdapter {

    public HourWheelAdapter(MyDateAndTimePicker picker, Context context, int current) {
        super(context, hours(), current);
    }

    private static String[] hours() {
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            // %02d pads to two digits, so 7 becomes "07"; each label's index equals its hour.
            hours[i] = String.format("%02d", i);
        }
        return hours;
    }
}
