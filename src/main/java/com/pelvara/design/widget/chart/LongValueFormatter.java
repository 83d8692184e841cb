/*
 * Formats chart values and axis values as whole numbers by casting to long, dropping the fraction
 * toward zero.
 */
package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LongValueFormatter implements IValueFormatter, IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // A float keeps 24 bits of precision, so values above 16,777,216 may already be rounded
        // before the cast.
        return Long.toString((long)value);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Long.toString((long)value);
    }
}
