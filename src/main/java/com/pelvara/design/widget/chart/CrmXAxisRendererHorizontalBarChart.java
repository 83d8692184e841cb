/*
 * Label hooks matching CrmXAxisRenderer, for horizontal bar charts whose x axis runs vertically.
 * Custom labels are placed on the pixel y axis at the centre of each bar group, with one bar per
 * data set. A label is drawn only when its pixel y lies inside the view port.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class CrmXAxisRendererHorizontalBarChart extends XAxisRendererHorizontalBarChart {

    public CrmXAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
        super(viewPortHandler, xAxis, trans, chart);
    }

    public abstract boolean useDefaultLabels();

    public abstract boolean shouldDrawLabel(int index);

    public abstract String formatLabel(String label);

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        if (useDefaultLabels()) {
            super.drawLabels(c, pos, anchor);
        } else {
            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();

            float[] positions = new float[]{
                    0.0f,
                    0.0f
            };

            BarData data = mChart.getData();
            // The data-set count is used as the number of bars per x value.
            int groupCount = data.getDataSetCount();

            // Steps over whole values as in CrmXAxisRenderer; a granularity below 1 still advances
            // by one.
            for (int i = (int)mAxis.mAxisMinimum; i <= (int)mAxis.mAxisMaximum; i = Math.max(i + 1, (int)(i + mXAxis.getGranularity()))) {

                if (!shouldDrawLabel(i)) continue;

                // Example: with 3 data sets, index 2 maps to 2 * 3 + (3 - 1) / 2 = 7, the middle
                // bar of its group. With one set the position is the index itself.
                positions[1] = i * groupCount;
                if (groupCount > 1) positions[1] += (groupCount - 1f) / 2f;
                mTrans.pointValuesToPixel(positions);

                if (mViewPortHandler.isInBoundsY(positions[1])) {
                    IAxisValueFormatter formatter = mXAxis.getValueFormatter();
                    String label = formatLabel(formatter.getFormattedValue(i, mXAxis));
                    // The label keeps the fixed pos as x and takes the transformed y.
                    drawLabel(c, label, pos, positions[1], anchor, labelRotationAngleDegrees);
                }
            }
        }
    }
}
