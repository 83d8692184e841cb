/*
 * Rounds each chart value to the nearest integer before it is shown, for axis labels and value
 * labels alike.
 */
package com.pelvara.oa.crm.format;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * The CRM charts count things: axis labels and values are shown as whole numbers (12.0 as "12").
 */
public class AxisValueFormatter implements IAxisValueFormatter, IValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format(value);
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        return format(value);
    }

    /**
     * Math.round on a float gives an int rounded half up: 2.5 becomes "3", -2.5 becomes "-2" and
     * 12.0 becomes "12".
     */
    private static String format(float value) {
        return String.valueOf(Math.round(value));
    }
}
