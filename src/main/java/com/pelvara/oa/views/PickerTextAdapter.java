package com.pelvara.oa.views;

import android.content.Context;

import com.pelvara.design.widget.wheel.adapters.AbstractWheelTextAdapter;

/**
 * Text wheel over a fixed list of labels, the current one highlighted; base of the wheels of
 * MyDateAndTimePicker.
 */
class PickerTextAdapter extends AbstractWheelTextAdapter {

    private final String[] labels;

    PickerTextAdapter(Context context, String[] labels, int current) {
        super(context);
        this.labels = labels;
        setCurrentIndex(current);
    }

    @Override
    public int getItemsCount() {
        return labels.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return labels[index];
    }
}
