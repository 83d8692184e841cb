/*
 * Pie chart that swaps in a custom renderer during initialization.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.pelvara.oa.crm.format.CrmPieChartRenderer;

public class CrmPieChart extends PieChart {
    public CrmPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the renderer that super.init() created, so it must come after that call or it
        // would be overwritten.
        mRenderer = new CrmPieChartRenderer(this, mAnimator, mViewPortHandler);
    }
}
