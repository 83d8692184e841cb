package com.pelvara.oa.views;

import android.content.Context;

/**
 * Wheel of fixed labels, such as the "年", "月" and "日" suffixes.
 */
public class TextWheelAdapter extends PickerTextAdapter {

    public TextWheelAdapter(MyDateAndTimePicker picker, Context context, String[] labels) {
        super(context, labels, 0);
    }
}
