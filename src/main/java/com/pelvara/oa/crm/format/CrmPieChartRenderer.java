package com.pelvara.oa.crm.format;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renderer that CrmPieChart installs in place of the library's; it draws the pie as the library
 * does.
 */
public class CrmPieChartRenderer extends PieChartRenderer {

    public CrmPieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }
}
