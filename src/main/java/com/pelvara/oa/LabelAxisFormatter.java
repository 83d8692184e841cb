package com.pelvara.oa;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

/**
 * X axis labels of the CRM statistics charts: the value is the point's index into the labels
 * ("1月" … "12月").
 */
class LabelAxisFormatter implements IAxisValueFormatter {
    private final List<String> labels;

    LabelAxisFormatter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        return index >= 0 && index < labels.size() ? labels.get(index) : "";
    }
}
