/*
 * Draws line chart data sets through the charting library's line renderer, changing only the
 * stroke shape so that lines end and bend with rounded corners.
 */
package com.pelvara.app.oa.crm.view;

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
        // The shared render paint is set again before each data set is passed to the superclass,
        // so every line it strokes gets the rounded cap and join.
        mRenderPaint.setStrokeCap(Paint.Cap.ROUND);
        mRenderPaint.setStrokeJoin(Paint.Join.ROUND);
        super.drawDataSet(c, dataSet);
    }

}
