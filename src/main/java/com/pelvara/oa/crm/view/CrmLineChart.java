package com.pelvara.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * The line chart of the CRM statistics: round line ends (CrmLineChartRenderer), and a
 * TopIndicatorDivider whose arrow follows the highlighted month.
 */
public class CrmLineChart extends LineChart {
    private TopIndicatorDivider indicator;

    public CrmLineChart(Context context) {
        super(context);
    }

    public CrmLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        mRenderer = new CrmLineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    public void setIndicator(TopIndicatorDivider indicator) {
        this.indicator = indicator;
    }

    /** Highlights the value as a touch would, telling the selection listener. */
    public void highlightTouch(Highlight high) {
        highlightValue(high, true);
    }

    @Override
    public void highlightValue(Highlight high, boolean callListener) {
        super.highlightValue(high, callListener);
        if (indicator != null && high != null && mData != null) {
            float[] point = new float[]{high.getX(), 0f};
            getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(point);
            indicator.updateIndicator(point[0]);
        }
    }
}
