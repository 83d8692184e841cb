/*
 * Pie chart that draws through CrmPieChartRenderer, lets a caller replace its touch listener and
 * toggle highlighting, and converts a value into a percentage of the data's total.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

public class CrmPieChart extends PieChart {

    public CrmPieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPercentOfTotal(float value) {
        // Example: a value of 50 against a y-value sum of 200 gives 50 / 200 * 100 = 25.
        return value / mData.getYValueSum() * 100;
    }

    @Override
    protected void init() {
        super.init();
        // The renderer is replaced right after the base init, so all drawing goes through the
        // custom renderer.
        mRenderer = new CrmPieChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void resetChartTouchListener(PieRadarChartTouchListener mChartTouchListener) {
        this.mChartTouchListener = mChartTouchListener;
    }

    public void setHighlightEnabled(boolean enabled) {
        // The setting lives on the data, so without data the call does nothing and must be
        // repeated once data is set.
        if (mData != null) {
            ((PieData) mData).setHighlightEnabled(enabled);
        }
    }
}
