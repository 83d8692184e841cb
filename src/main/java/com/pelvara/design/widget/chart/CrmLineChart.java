/*
 * Extends the MPAndroidChart line chart with its own renderer and touch listener, and after each
 * draw moves an optional TopIndicatorDivider to the pixel x of the first highlighted entry. The
 * indicator follows only what the chart has drawn, so it updates whenever the chart redraws.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Line chart with round line joins that highlights the tapped point and, on every draw, moves the
 * attached TopIndicatorDivider to the x position of the highlighted point.
 */
public class CrmLineChart extends LineChart {

    private TopIndicatorDivider mIndicator;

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
        // Replaced after super.init() so these objects take the place of the ones the base class
        // has just created.
        mRenderer = new CrmLineChartRenderer(this, mAnimator, mViewPortHandler);
        mChartTouchListener = new CrmLineChartTouchListener(this, new Matrix());
    }

    /**
     * Only the first highlight is used; nothing moves when nothing is highlighted.
     */
    private void drawIndicator() {
        if (!valuesToHighlight()) {
            return;
        }
        // With several highlights, only the first one places the indicator.
        Highlight high = mIndicesToHighlight[0];
        Entry entry = mData.getEntryForHighlight(high);
        if (entry == null || mIndicator == null) {
            return;
        }
        float[] position = new float[]{entry.getX(), entry.getY()};
        // Converts the entry's value coordinates to screen pixels using the left axis scale; only
        // the x result is used.
        getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(position);
        mIndicator.updateIndicator(position[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs after the chart has drawn, so the highlight is current when the indicator moves.
        super.onDraw(canvas);
        drawIndicator();
    }

    public void setIndicator(TopIndicatorDivider indicator) {
        this.mIndicator = indicator;
    }

    public void setHighlightEnabled(boolean enabled) {
        // Without data there is nothing to change; the cast assumes the chart holds LineData.
        if (mData != null) {
            ((LineData) mData).setHighlightEnabled(enabled);
        }
    }
}
