/*
 * Draws horizontal bar data sets as pixel rectangles with optional rounded corners and a minimum
 * width for thin stacked segments. drawDataSet fills the library's bar buffer, converts it to
 * pixels and walks it four floats per bar, clipping to the viewport top and bottom. Corner
 * settings come from CrmHorizontalBarChart.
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
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * roundCorner starts off and both radii start at 3; here rounding depends only on the flag,
 * whatever the bar's size.
 */
@SuppressWarnings("ConstantConditions")
public class CrmHorizontalBarChartRenderer extends HorizontalBarChartRenderer implements CrmChartStyle {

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


    public CrmHorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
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
        buffer.setPhases(phaseX, phaseY);
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.setBarWidth(mChart.getBarData().getBarWidth());
        buffer.feed(dataSet);

        // After this each bar is four pixel floats: left, top, right, bottom.
        trans.pointValuesToPixel(buffer.buffer);

        for (int j = 0; j < buffer.size(); j += 4) {
            // Stops at the first bar whose bottom edge is above the content top, treating the
            // buffer as ordered in that direction; bars whose top edge is below the content bottom
            // are skipped.
            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[j + 3]))
                break;

            if (!mViewPortHandler.isInBoundsBottom(buffer.buffer[j + 1]))
                continue;

            // The shadow spans the full content width across the bar's vertical extent.
            if (mChart.isDrawBarShadowEnabled()) {
                c.drawRect(mViewPortHandler.contentLeft(), buffer.buffer[j + 1],
                        mViewPortHandler.contentRight(), buffer.buffer[j + 3],
                        mShadowPaint);
            }

            // Set the color for the currently drawn value. If the index
            // is out of bounds, reuse colors.
            mRenderPaint.setColor(dataSet.getColor(j / 4));

            RectF barRect = new RectF();
            barRect.left = buffer.buffer[j];
            barRect.top = buffer.buffer[j + 1];
            barRect.right = buffer.buffer[j + 2];
            barRect.bottom = buffer.buffer[j + 3];

            // TODO 这里这么写不是个办法啊？而且柱状图支持正向的柱子排列，如果是正向的，我们可能就计算错了。
            int entryIndex = j / 4 / dataSet.getStackSize();
            // Measures the left-to-right extent. Unlike the vertical renderer, zero-valued short
            // segments are still drawn at their own size here.
            if (barEntries != null && Math.abs(barRect.right - barRect.left) < 2.5f && barEntries.get(entryIndex).getPositiveSum() > 0) {
                // Thin bars with a nonzero value grow to 2.5 px wide from their left edge. Index
                // example: stack size 2 and j 12 mean bar 3, so entry 1 and stack slot 1.
                int stackIndex = j / 4 % dataSet.getStackSize();
                if (barEntries.get(entryIndex).getYVals()[stackIndex] != 0) {
                    barRect.right = (barRect.left + 2.5f);
                }
            }

            // Every bar reaches one of these draws, so unlike the vertical renderer no bar is
            // skipped here.
            if (!roundCorner) {
                c.drawRect(barRect, mRenderPaint);
            } else {
                c.drawRoundRect(barRect, radiusX, radiusY, mRenderPaint);
            }

        }
    }
}
