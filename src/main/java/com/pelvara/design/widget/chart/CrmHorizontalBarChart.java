/*
 * Horizontal bar chart that installs CrmHorizontalBarChartRenderer in init and offers the same
 * y-axis scale picker and highlight and corner setters as CrmBarChart. The corner setters cast
 * mRenderer, so they rely on init having installed that renderer.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;

public class CrmHorizontalBarChart extends HorizontalBarChart {

    public CrmHorizontalBarChart(Context context) {
        super(context);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmHorizontalBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Swaps out the renderer set by super.init so the casts in the corner setters hold.
        mRenderer = new CrmHorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /**
     * Picks a power-of-two step so the axis max needs at most 6 steps, adding one when yMax lands
     * on a gridline; yMax 12 gives max 14 with 8 labels.
     */
    public void configureChartYAxisLabels(YAxis.AxisDependency dependency) {
        if (mData == null) {
            return;
        }
        AxisBase axis = getAxis(dependency);
        float units = 0.5f;
        int scale;

        do {
            units = units * 2;
            scale = (int) Math.ceil(getYMax() / units);
        } while (scale > 6);

        if ((getYMax()) == (scale * units)) {
            scale++;
        }
        float max = units * scale;
        axis.setAxisMaxValue(max);
        axis.setLabelCount(scale + 1, true);
    }

    public void setHighlightEnabled(boolean enabled) {
        if (mData != null) {
            ((BarData) mData).setHighlightEnabled(enabled);
        }
    }

    public void drawRoundCorner(boolean roundCorner) {
        ((CrmHorizontalBarChartRenderer) mRenderer).setRoundCorner(roundCorner);
    }

    public void setRoundCornerRadius(float rx, float ry) {
        ((CrmHorizontalBarChartRenderer) mRenderer).setRoundCornerRadius(rx, ry);
    }
}
