/*
 * Formats chart values and axis values as whole numbers by casting to int, which drops the
 * fraction toward zero: 3.9 gives "3" and -3.9 gives "-3".
 */
package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class IntegerValueFormatter implements IAxisValueFormatter, IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // Java's narrowing cast turns NaN into 0 and clamps out-of-range floats to the int limits.
        return Integer.toString((int)value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Integer.toString((int)value);
    }
}
