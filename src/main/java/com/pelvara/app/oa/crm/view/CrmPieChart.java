/*
 * Pie chart that draws with a CrmPieChartRenderer, lets callers swap in their own touch listener,
 * and turns slice values into percentages of the data total.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;
import com.pelvara.design.widget.chart.CrmPieChartRenderer;

public class CrmPieChart extends PieChart {

    public CrmPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init() {
        super.init();
        // This must run after super.init() so the custom renderer replaces the one the base
        // initialisation set up.
        mRenderer = new CrmPieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void resetChartTouchListener(PieRadarChartTouchListener l) {
        mChartTouchListener = l;
    }

    public float getPercentOfTotal(float val) {
        // For example, a value of 25 against a y-value sum of 200 gives 12.5. A zero sum gives an
        // infinite or NaN result under float division.
        return (val / mData.getYValueSum()) * 100;
    }

    public void setHighlightEnabled(boolean enabled) {
        // Does nothing until chart data has been set.
        if (mData != null)
            mData.setHighlightEnabled(enabled);
    }

}
