/*
 * Draws each bar data set as pixel rectangles, with optional rounded corners and a minimum visible
 * height for thin stacked segments. drawDataSet fills the library's bar buffer from the data set,
 * converts it to pixels and walks it four floats per bar, clipping to the viewport. The corner
 * flag and radii are set through CrmBarChart and read on every draw.
 */
package com.pelvara.design.widget.chart;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * roundCorner starts off and both radii start at 3; in the multi-color branch radiusY also sets
 * the shortest bar that may be rounded.
 */
@SuppressWarnings({"unused", "ConstantConditions"})
public class CrmBarChartRenderer extends BarChartRenderer implements CrmChartStyle {

    /**
     * 是否画圆角
     */
    private boolean roundCorner = false;

    /**
     * rx
     */
    private float radiusX = 3;

    /**
     * ry
     */
    private float radiusY = 3;


    public CrmBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }


    public void setRoundCorner(boolean hasRoundCorner) {
        this.roundCorner = hasRoundCorner;
    }

    public void setRoundCornerRadius(float rx, float ry) {
        this.radiusX = rx;
        this.radiusY = ry;
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());
        mShadowPaint.setColor(dataSet.getBarShadowColor());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        BarDataSet barDataSet = (BarDataSet) dataSet;
        List<BarEntry> barEntries = barDataSet.getValues();

        // initialize the buffer
        BarBuffer buffer = mBarBuffers[index];
        // The buffer takes the animation phases, inversion and bar width before feed, so the fed
        // bars already reflect the current animation frame.
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        // Converts the buffer in place from chart values to pixels; from here each bar is left,
        // top, right, bottom in that order.
        trans.pointValuesToPixel(buffer.buffer);

        // With several colors each bar is painted by its index and thin bars get a minimum height;
        // with one color the paint is set once and bars keep their own size.
        if (dataSet.getColors().size() > 1) {
            for (int j = 0; j < buffer.size(); j += 4) {
                // Skips bars ending left of the content area; the break below treats the buffer as
                // ordered left to right, so later bars are not checked.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                // The shadow spans the full content height behind the bar's horizontal extent.
                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2], mViewPortHandler.contentBottom(),
                            mShadowPaint);
                }

                // Set the color for the currently drawn value. If the index
                // is out of bounds, reuse colors.
                mRenderPaint.setColor(dataSet.getColor(j / 4));

                // Rounded only when enabled and the bar is at least 2 * radiusY tall; otherwise
                // the square path below runs.
                RectF barRect = new RectF();
                barRect.left = buffer.buffer[j];
                barRect.top = buffer.buffer[j + 1];
                barRect.right = buffer.buffer[j + 2];
                barRect.bottom = buffer.buffer[j + 3];

                // 圆角分段显示效果比较差，所以如果值比较小，就直接画方形了
                if (!roundCorner || Math.abs(barRect.bottom - barRect.top) < radiusY * 2) {
                    // TODO 这里这么写不是个办法啊？而且柱状图支持正向的柱子排列，如果是正向的，我们可能就计算错了。
                    int entryIndex = j / 4 / dataSet.getStackSize();
                    // A bar under 2.5 px tall whose entry has a positive sum is drawn 2.5 px tall,
                    // grown up from its bottom, unless its own stack value is 0, in which case
                    // nothing is drawn. Index example: stack size 3 and j 20 mean bar 5, so entry
                    // 1 and stack slot 2.
                    if (barEntries != null && Math.abs(barRect.bottom - barRect.top) < 2.5f && barEntries.get(entryIndex).getPositiveSum() > 0) {
                        int stackIndex = j / 4 % dataSet.getStackSize();
                        if (barEntries.get(entryIndex).getYVals()[stackIndex] != 0) {
                            barRect.top = (barRect.bottom - 2.5f);
                            c.drawRect(barRect, mRenderPaint);
                        }
                    } else {
                        c.drawRect(barRect, mRenderPaint);
                    }
                } else {
                    c.drawRoundRect(barRect, radiusX, radiusY, mRenderPaint);
                }
            }
        } else {

            mRenderPaint.setColor(dataSet.getColor());

            for (int j = 0; j < buffer.size(); j += 4) {
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;
                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2], mViewPortHandler.contentBottom(),
                            mShadowPaint);
                }

                RectF barRect = new RectF();
                barRect.left = buffer.buffer[j];
                barRect.top = buffer.buffer[j + 1];
                barRect.right = buffer.buffer[j + 2];
                barRect.bottom = buffer.buffer[j + 3];

                // Here rounding depends only on the flag, not on bar height.
                if (!roundCorner) {
                    c.drawRect(barRect, mRenderPaint);
                } else {
                    c.drawRoundRect(barRect, radiusX, radiusY, mRenderPaint);
                }
            }
        }
    }

}
