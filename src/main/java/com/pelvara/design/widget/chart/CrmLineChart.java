package com.pelvara.design.widget.chart;

// SHELL
public class CrmLineChart extends com.github.mikephil.charting.charts.LineChart {
    public CrmLineChart(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
}
