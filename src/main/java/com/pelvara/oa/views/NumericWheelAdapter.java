package com.pelvara.oa.views;

import android.content.Context;

/**
 * Wheel of the numbers min to max inclusive (years, days of the month), the given index
 * highlighted.
 */
public class NumericWheelAdapter extends PickerTextAdapter {

    public NumericWheelAdapter(MyDateAndTimePicker picker, Context context, int min, int max, int current) {
        super(context, numbers(min, max), current);
    }

    private static String[] numbers(int min, int max) {
        String[] numbers = new String[Math.max(0, max - min + 1)];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = String.valueOf(min + i);
        }
        return numbers;
    }
}
