/*
 * Draws x-axis labels either through the library's default path or at whole x values chosen and
 * reworded by a subclass. Subclasses supply three hooks: whether to use the default labels,
 * whether to draw at a given index, and how to reword the formatted text. Each custom label
 * position is mapped from value to pixel by the transformer. It is drawn only if it falls inside
 * the view port's horizontal bounds, with optional nudging of the first and last labels.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Renderer class for the x-axis labels.
 */
public abstract class CrmXAxisRenderer extends XAxisRenderer {

    public CrmXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        super(viewPortHandler, xAxis, trans);
    }

    /**
     * Checked on every drawLabels call, so a subclass may switch modes between draws.
     */
    public abstract boolean useDefaultLabels();

    /**
     * Receives the truncated x value; returning false skips that position.
     */
    public abstract boolean shouldDrawLabel(int index);

    /**
     * Receives the axis formatter's text for the index and returns the text actually drawn.
     */
    public abstract String formatLabel(String label);

    @Override
    protected void drawLabels(Canvas c, float pos, MPPointF anchor) {
        if (useDefaultLabels()) {
            super.drawLabels(c, pos, anchor);
        } else {
            final float labelRotationAngleDegrees = mXAxis.getLabelRotationAngle();

            // Only slot 0 is read after transforming, and it is rewritten with the index on each
            // pass.
            float[] positions = new float[]{
                    0.0f,
                    0.0f
            };

            // Steps over whole x values; both axis bounds are truncated to int. A granularity
            // under 1 still advances i by one.
            for (int i = (int)mAxis.mAxisMinimum; i <= (int)mAxis.mAxisMaximum; i = Math.max(i + 1, (int)(i + mXAxis.getGranularity()))) {
                // Example: with granularity 2 and bounds 0 to 6 the loop visits 0, 2, 4 and 6.
                // Rejected indexes still advance by the granularity.
                if (!shouldDrawLabel(i)) continue;

                positions[0] = i;
                mTrans.pointValuesToPixel(positions);

                if (mViewPortHandler.isInBoundsX(positions[0])) {
                    IAxisValueFormatter formatter = mXAxis.getValueFormatter();
                    String label = formatLabel(formatter.getFormattedValue(i, mXAxis));

                    // When clipping avoidance is on, the last label moves left by half its width
                    // if it is wider than twice the right offset and would pass the chart width.
                    // The label at 0 moves right by half its width.
                    if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                        // i is an int, so this matches only when the axis maximum is a whole
                        // number.
                        if (i == mAxis.mAxisMaximum && mAxis.mAxisMaximum > 1f) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            if (width > mViewPortHandler.offsetRight() * 2f
                                    && positions[0] + width > mViewPortHandler.getChartWidth())
                                positions[0] -= width / 2f;
                        } else if (i == 0) {
                            float width = Utils.calcTextWidth(mAxisLabelPaint, label);
                            positions[0] += width / 2f;
                        }
                    }
                    drawLabel(c, label, positions[0], pos, anchor, labelRotationAngleDegrees);
                }
            }
        }
    }
}
