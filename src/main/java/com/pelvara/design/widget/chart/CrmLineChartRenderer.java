/*
 * Draws line chart data sets through the library's line renderer, but first sets the shared render
 * paint to round caps and joins so every line is stroked with rounded ends and corners.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class CrmLineChartRenderer extends LineChartRenderer {

    public CrmLineChartRenderer(LineDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, ILineDataSet dataSet) {
        // The base renderer keeps mRenderPaint for all its drawing, so the cap and join are set
        // again on each data set just before the base method strokes it.
        mRenderPaint.setStrokeCap(Paint.Cap.ROUND);
        mRenderPaint.setStrokeJoin(Paint.Join.ROUND);
        super.drawDataSet(c, dataSet);
    }
}
