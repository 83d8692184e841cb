/*
 * Shows minValue + index as text, so index 0 is minValue. The count includes both ends: 1 to 12
 * gives 12 items.
 */
package com.pelvara.design.widget.wheel.adapters;

import android.content.Context;

/**
 * Wheel adapter over the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Equal bounds give one item; maxValue below minValue gives zero or fewer.
        return maxValue - minValue + 1;
    }
}
