/*
 * Bar renderer that adds optional rounded corners and a minimum visible height for tiny nonzero
 * stacked segments. drawDataSet feeds each data set into its BarBuffer, converts the rectangles to
 * pixels and draws them one by one. It has a per-bar-colour branch and a single-colour branch,
 * which treat corners and small values differently. drawHighlighted redraws highlighted bars with
 * the same corner flag and radii, optionally adding an arrow. Corner state arrives through
 * CrmChartStyle, normally forwarded from CrmBarChart, and is read on every draw.
 */
package com.pelvara.app.oa.crm.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.buffer.BarBuffer;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class CrmBarChartRenderer extends BarChartRenderer implements CrmChartStyle {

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

    public CrmBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(dataSet.getAxisDependency());

        mShadowPaint.setColor(dataSet.getBarShadowColor());

        float phaseX = mAnimator.getPhaseX();
        float phaseY = mAnimator.getPhaseY();

        // Entry list used only by the small-value check, indexed by an entry position derived from
        // the buffer offset.
        List<BarEntry> vals = ((BarDataSet) dataSet).getYVals();

        BarBuffer buffer = mBarBuffers[index];
        buffer.setPhases(phaseX, phaseY);
        buffer.setBarSpace(dataSet.getBarSpace());
        buffer.setDataSet(index);
        buffer.setInverted(mChart.isInverted(dataSet.getAxisDependency()));
        // feed fills buffer.buffer with four floats per bar (left, top, right, bottom) in value
        // units, one bar per stack segment; pointValuesToPixel then converts them to pixels in
        // place.
        buffer.feed(dataSet);

        trans.pointValuesToPixel(buffer.buffer);

        if (dataSet.getColors().size() > 1) {

            for (int j = 0; j < buffer.size(); j += 4) {

                // Bars lying wholly left of the content area are skipped, and the first bar whose
                // left edge is past the right edge ends the loop, which relies on bars being fed
                // in increasing x order.
                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2], mViewPortHandler.contentBottom(), mShadowPaint);
                }

                //CRM Indicator
                mRenderPaint.setColor(dataSet.getColor(j / 4));
                // The colour index j / 4 is the bar's position in the buffer, so each stack
                // segment can take its own colour.
                RectF rect = new RectF();
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];
                // E.g. with the default mYRadius of 3, a 5 px tall bar fails the check and goes to
                // the square branch below.
                if (mDrawRoundCorner && !(Math.abs(rect.bottom - rect.top) < mYRadius * 2f)) {//bar的绘制高度不小于纵向圆角的两倍时才绘制圆角
                    c.drawRoundRect(rect, mXRadius, mYRadius, mRenderPaint);
                } else {
                    // 极小的非零值也绘制出一小条
                    int yIndex = j / 4 / dataSet.getStackSize();
                    // For stackSize 3 and j = 20, bar 5 maps to entry 1, segment 2; if that bar is
                    // under 2.5 px tall and the entry's positive sum is above 0, a nonzero segment
                    // is drawn 2.5 px tall upward from its bottom, and a zero segment is not drawn
                    // at all.
                    if (vals != null && Math.abs(rect.bottom - rect.top) < 2.5f
                            && vals.get(yIndex).getPositiveSum() > 0) {
                        int stackIndex = j / 4 % dataSet.getStackSize();
                        if (vals.get(yIndex).getVals()[stackIndex] != 0) {
                            rect.top = rect.bottom - 2.5f;
                            c.drawRect(rect, mRenderPaint);
                        }
                    } else {
                        // Taller bars, and bars of entries whose positive sum is not above 0, are
                        // drawn as fed, with square corners.
                        c.drawRect(rect, mRenderPaint);
                    }
                }
            }
        } else {

            // A single colour is set once for every bar of the set.
            mRenderPaint.setColor(dataSet.getColor());

            for (int j = 0; j < buffer.size(); j += 4) {

                if (!mViewPortHandler.isInBoundsLeft(buffer.buffer[j + 2]))
                    continue;

                if (!mViewPortHandler.isInBoundsRight(buffer.buffer[j]))
                    break;

                if (mChart.isDrawBarShadowEnabled()) {
                    c.drawRect(buffer.buffer[j], mViewPortHandler.contentTop(),
                            buffer.buffer[j + 2], mViewPortHandler.contentBottom(), mShadowPaint);
                }

                RectF rect = new RectF();
                //CRM Indicator
                rect.left = buffer.buffer[j];
                rect.top = buffer.buffer[j + 1];
                rect.right = buffer.buffer[j + 2];
                rect.bottom = buffer.buffer[j + 3];
                // Height is not checked in this branch, so with corners on even bars shorter than
                // twice mYRadius are rounded, and tiny values get no minimum height.
                if (!mDrawRoundCorner) {
                    c.drawRect(rect, mRenderPaint);
                } else {
                    //横向偏移量表示圆角区域的x方向大小
                    c.drawRoundRect(rect, mXRadius, mYRadius, mRenderPaint);
                }
            }
        }
    }

    /**
     * Draws the highlighted bars at the given x-indices, with rounded corners if enabled.
     *
     * @param c       canvas
     * @param indices highlights
     */
    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {

        int setCount = mChart.getBarData().getDataSetCount();

        for (Highlight high : indices) {

            int xIndex = high.getXIndex(); // get the x-position

            BarDataSet set = (BarDataSet) mChart.getBarData().getDataSetByIndex(high.getDataSetIndex());

            if (set == null || !set.isHighlightEnabled())
                continue;

            float barspaceHalf = set.getBarSpace() / 2f;

            Transformer trans = mChart.getTransformer(set.getAxisDependency());

            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setAlpha(set.getHighLightAlpha());

            // check outofbounds
            if (xIndex >= 0 && xIndex < mChart.getXChartMax() * mAnimator.getPhaseX() / setCount) {

                BarEntry e = set.getEntryForXIndex(xIndex);

                if (e == null || e.getXIndex() != xIndex)
                    continue;

                float groupspace = mChart.getBarData().getGroupSpace();
                boolean isStack = high.getStackIndex() < 0 ? false : true;

                // calculate the correct x-position
                float x = xIndex * setCount + high.getDataSetIndex() + groupspace / 2f + (groupspace * xIndex);

                // The x above places the bar within its group: e.g. 2 data sets, xIndex 3, data
                // set 1 and group space 0.8 give 6 + 1 + 0.4 + 2.4 = 9.8.
                float y1;
                float y2;

                if (isStack) {

                    // A stacked highlight spans its range, with only the top scaled by the y
                    // animation phase; a plain one spans from the entry value down to 0.
                    y1 = high.getRange().from;
                    y2 = mAnimator.getPhaseY() * high.getRange().to;
                } else {
                    y1 = e.getVal();
                    y2 = 0.f;
                }

                // prepareBarHighlight fills mBarRect in pixels using barspaceHalf, and that rect
                // is then drawn with the same corner setting as the bars.
                prepareBarHighlight(x, y1, y2, barspaceHalf, trans);

                if (!mDrawRoundCorner) {
                    c.drawRect(mBarRect, mHighlightPaint);
                } else {
                    c.drawRoundRect(mBarRect, mXRadius, mYRadius, mHighlightPaint);
                }

                if (mChart.isDrawHighlightArrowEnabled()) {

                    // The arrow is drawn opaque; alpha is reset from the set at the start of each
                    // pass, so this value does not carry over into the next highlighted bar.
                    mHighlightPaint.setAlpha(255);

                    // distance between highlight arrow and bar
                    float offsetY = mAnimator.getPhaseY() * 0.07f;

                    float[] values = new float[9];
                    trans.getPixelToValueMatrix().getValues(values);

                    // Ratio of the y and x value-per-pixel scales; multiplying arrowWidth by it
                    // gives a height in y values that spans the same number of pixels as the
                    // width.
                    float yIncrease = Math.abs(values[Matrix.MSCALE_Y] / values[Matrix.MSCALE_X]);

                    float arrowWidth = set.getBarSpace() / 2f;
                    float arrowHeight = arrowWidth * yIncrease;

                    Path arrow = new Path();
                    // A triangle whose tip sits at x + 0.4, offsetY above y1, with its base
                    // arrowWidth to the right; it is built in value units and then mapped to
                    // pixels.
                    arrow.moveTo(x + 0.4f, y1 + offsetY);
                    arrow.lineTo(x + 0.4f + arrowWidth, y1 + offsetY - arrowHeight);
                    arrow.lineTo(x + 0.4f + arrowWidth, y1 + offsetY + arrowHeight);
                    trans.pathValueToPixel(arrow);

                    c.drawPath(arrow, mHighlightPaint);
                }
            }
        }
    }

    /***
     * 是否绘制圆角
     */
    @Override
    public void drawRoundCorner(boolean isDrawRoundCorner) {
        // Read by the next drawDataSet or drawHighlighted call; nothing here triggers a redraw.
        this.mDrawRoundCorner = isDrawRoundCorner;
    }

    /***
     * 设置纵向和横向的圆角大小
     */
    @Override
    public void setRoundCornerRadius(float xRadius, float yRadius) {
        // These radii apply to every rounded bar and highlight; in the per-bar-colour branch,
        // twice mYRadius is also the minimum bar height for rounding.
        this.mXRadius = xRadius;
        this.mYRadius = yRadius;
    }
}
