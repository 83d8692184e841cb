/*
 * Horizontal bar renderer that draws every bar with its own colour, optional rounded corners and a
 * minimum 2.5 px width for tiny nonzero stacked segments. drawDataSet feeds the set into its
 * BarBuffer, converts it to pixels and walks the four-float rectangles in order. The walk stops
 * once a bar lies above the top of the content area. Corner state arrives through CrmChartStyle
 * and is read on every draw.
 */
package com.pelvara.app.oa.crm.view;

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

public class CrmHorizontalBarChartRenderer extends HorizontalBarChartRenderer implements CrmChartStyle {

    /**
     * 是否绘制圆角
     */
    private boolean mDrawRoundCorner = false;
    /**
     * 横向方向的radius
     */
    private float mXRadius = 3f;
    /**
     * 纵向方向的radius
     */
    private float mYRadius = 3f;

    public CrmHorizontalBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        List<BarEntry> vals = ((BarDataSet) dataSet).getYVals();

        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setBarSpace(dataSet.getBarSpace());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        for (int j = 0; j < buffer.size(); j += 4) {

            // A bar whose bottom edge is above the content top ends the loop, which relies on
            // later bars lying higher; a bar whose top edge is below the content bottom is
            // skipped.
            if (!mViewPortHandler.isInBoundsTop(buffer.buffer[j + 3]))
                break;

            if (!mViewPortHandler.isInBoundsBottom(buffer.buffer[j + 1]))
                continue;

            // The shadow spans the full content width at the bar's height.
            if (mChart.isDrawBarShadowEnabled()) {
                c.drawRect(mViewPortHandler.contentLeft(),
                        buffer.buffer[j + 1], mViewPortHandler.contentRight(),
                        buffer.buffer[j + 3], mShadowPaint);
            }

            mRenderPaint.setColor(dataSet.getColor(j / 4));
            RectF rect = new RectF();
            rect.left = buffer.buffer[j];
            rect.top = buffer.buffer[j + 1];
            rect.right = buffer.buffer[j + 2];
            rect.bottom = buffer.buffer[j + 3];
            // Entry index from the buffer offset; e.g. stackSize 2 and j = 12 give bar 3, which is
            // entry 1, segment 1.
            int yIndex = j / 4 / dataSet.getStackSize();
            // When the drawn width is under 2.5 px and the entry sum is positive, a nonzero
            // segment's right is moved to 2.5 px right of its left. Zero segments are still drawn as
            // they are.
            if (vals != null && Math.abs(rect.right - rect.left) < 2.5f
                    && vals.get(yIndex).getPositiveSum() > 0) {
                int stackIndex = j / 4 % dataSet.getStackSize();
                if (vals.get(yIndex).getVals()[stackIndex] != 0) {
                    rect.right = rect.left + 2.5f;
                }
            }
            // Rounding does not depend on bar size here, so bars widened to 2.5 px are rounded too
            // when corners are on.
            if (!mDrawRoundCorner) {
                c.drawRect(rect, mRenderPaint);
            } else {
                //横向偏移量表示圆角区域的x方向大小
                c.drawRoundRect(rect, mXRadius, mYRadius, mRenderPaint);
            }
        }
    }

    /**
     * 极小的值也要出来一小条
     */
    private void dealVerySmallValue(RectF rect, float sum) {
        //极小的值也要出来一小条
        if (Math.abs(rect.left - rect.right) < 2.5f
                && sum > 0) {
            // E.g. left 50 and right 51 become left 50 and right 52.5; only the sum passed in is
            // checked, not any single segment.
            rect.right = rect.left + 2.5f;
        }
    }

    /***
     * 是否绘制圆角
     */
    @Override
    public void drawRoundCorner(boolean isDrawRoundCorner) {
        // Takes effect on the next draw; nothing here invalidates the chart.
        this.mDrawRoundCorner = isDrawRoundCorner;
    }
    /***
     * 设置纵向和横向的圆角大小
     */
    @Override
    public void setRoundCornerRadius(float xRadius, float yRadius) {
        // The same radii are used for every rounded bar in drawDataSet.
        this.mXRadius = xRadius;
        this.mYRadius = yRadius;
    }
}
