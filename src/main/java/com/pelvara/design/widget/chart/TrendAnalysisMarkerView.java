package com.pelvara.design.widget.chart;

// SHELL
public class TrendAnalysisMarkerView extends com.github.mikephil.charting.components.MarkerView {
}
