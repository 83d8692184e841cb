/*
 * Horizontal bar chart that installs CrmHorizontalBarChartRenderer at init and forwards
 * round-corner settings to it. It mirrors CrmBarChart's highlight switch and power-of-two y-axis
 * sizing, but it has no indicator and keeps the library's own touch highlighting.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.YAxis;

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

        // The casts in the round-corner methods depend on this renderer staying in place.
        mRenderer = new CrmHorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    /**
     * 是否绘制圆角
     */
    public void drawRoundCorner(boolean isDrawRoundCorner) {
        ((CrmHorizontalBarChartRenderer)mRenderer).drawRoundCorner(isDrawRoundCorner);
    }
    /***
     * 设置纵向和横向的圆角大小
     */
    public void setRoundCornerRadius(float xRadius, float yRadius) {
        ((CrmHorizontalBarChartRenderer)mRenderer).setRoundCornerRadius(xRadius, yRadius);
    }

    @SuppressWarnings("unused")
    public void setHighlightEnabled(boolean enabled) {
        // Has no effect until data is set.
        if (mData != null) {
            mData.setHighlightEnabled(enabled);
        }
    }

    /**
     * Same step search as CrmBarChart: e.g. yMax 100 tries steps 1 to 32 and stops at 32 with
     * count 4, giving an axis max of 128 and 5 labels.
     */
    public void configureChartYAxisLabels(YAxis.AxisDependency axisDependency) {
        if (mData != null) {
            YAxis yAxis = getAxis(axisDependency);
            float stepSize = 0.5f;
            int count;
            do {
                stepSize *= 2f;
                count = (int) Math.ceil(getYMax() / stepSize);
            } while (count > 6);
            if (getYMax() == (stepSize * count)) {
                count++;
            }
            yAxis.setAxisMaxValue(stepSize * (float) count);
            yAxis.setLabelCount(count + 1, true);
        }
    }

}
