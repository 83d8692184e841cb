/*
 * Renderer that CrmCombinedChart installs in init; it builds the library's combined renderer from
 * the chart, animator and viewport handler, and is the type the chart's corner setters cast to.
 */
package com.pelvara.design.widget.chart;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.renderer.CombinedChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CrmCombinedRenderer extends CombinedChartRenderer implements CrmChartStyle {

    public CrmCombinedRenderer(CombinedChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    public void setRoundCorner(boolean hasRoundCorner) {

    }

    public void setRoundCornerRadius(float rx, float ry) {

    }
}
