/*
 * Bar chart that installs CrmBarChartRenderer at init and, after each draw, passes the horizontal
 * pixel centre of the first highlighted bar to an optional TopIndicatorDivider. Touch highlighting
 * is overridden so that a tap on a stacked bar highlights the bottom segment of the first entry at
 * that x index. Round-corner settings are forwarded to the renderer. configureChartYAxisLabels
 * picks a power-of-two step so the y axis shows only a few evenly spaced labels.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.highlight.Range;

/**
 * 设置了指示器
 */
public class CrmBarChart extends BarChart implements CrmChartStyle {

    private TopIndicatorDivider mIndicator;

    public CrmBarChart(Context context) {
        super(context);
    }

    public CrmBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The indicator is kept until replaced; with none set, drawIndicator still computes the centre
     * but reports nothing.
     */
    public void setIndicator(TopIndicatorDivider indicatorDivider) {
        this.mIndicator = indicatorDivider;
    }

    @Override
    protected void init() {
        super.init();

        // Replacing the renderer after super.init is what makes the casts in drawRoundCorner and
        // setRoundCornerRadius valid; if another renderer is assigned later, those casts throw
        // ClassCastException.
        mRenderer = new CrmBarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the library's own drawing, so the indicator is updated on every redraw,
        // including the one requested by invalidate in highlightTouch.
        drawIndicator();
    }

    private void drawIndicator() {
        if (valuesToHighlight() && mIndicesToHighlight != null && mIndicesToHighlight.length != 0) {
            Highlight h = mIndicesToHighlight[0];
            BarEntry e = (BarEntry) mData.getEntryForHighlight(h);
            if (null != e) {
                RectF rect = getBarBounds(e);
                float left = rect.left;
                float right = rect.right;
                // Midpoint of the bar's pixel edges, e.g. left 100 and right 140 give 120.
                float indicatorPosX = (right + left) / 2f;

                if (mIndicator != null)
                    mIndicator.updateIndicator(indicatorPosX);
            }
        }
    }

    /***
     * 是否绘制圆角
     */
    @Override
    public void drawRoundCorner(boolean isDrawRoundCorner) {
        ((CrmBarChartRenderer)mRenderer).drawRoundCorner(isDrawRoundCorner);
    }

    /***
     * 设置纵向和横向的圆角大小
     */
    @Override
    public void setRoundCornerRadius(float xRadius, float yRadius) {
        ((CrmBarChartRenderer)mRenderer).setRoundCornerRadius(xRadius, yRadius);
    }

    @Override
    public void highlightTouch(Highlight high) {
        Entry e;
        if (high == null) {
            // A null highlight clears the selection, and the listener then receives
            // onNothingSelected.
            mIndicesToHighlight = null;
            e = null;
        } else {
            if (mLogEnabled)
                Log.i("MPAndroidChart", "Highlighted: " + high.toString());

            e = mData.getEntryForHighlight(high);
            // A lookup that finds no entry, or finds one at a different x index, is treated as a
            // tap on empty space and clears the highlight.
            if (e == null || e.getXIndex() != high.getXIndex()) {
                mIndicesToHighlight = null;
                high = null;
            } else {
                // Uses the first entry found at this x index across the data sets, which is not
                // necessarily the entry that was tapped.
                BarEntry barEntry = (BarEntry) getEntriesAtIndex(high.getXIndex()).get(0);
                if (high.getStackIndex() >= 0) {
                    float[] vals = barEntry.getVals();
                    // For a stacked tap the highlight is rebuilt with 0 for the three index
                    // arguments and a range from 0 to that entry's first stack value, so
                    // drawHighlighted covers only the bottom segment.
                    high = new Highlight(high.getXIndex(), high.getValue(), 0, 0, 0, new Range(0, vals[0]));
                }

                mIndicesToHighlight = new Highlight[]{high};
            }
        }
        invalidate();
        if (mSelectionListener != null) {
            if (!valuesToHighlight()) {
                mSelectionListener.onNothingSelected();
            } else {
                int dataSetIndex = high == null ? 0 : high.getDataSetIndex();
                // The entry passed is the one found for the original highlight, while the
                // highlight may be the rebuilt stacked one.
                mSelectionListener.onValueSelected(e, dataSetIndex, high);
            }
        }
    }

    @SuppressWarnings("unused")
    public void setHighlightEnabled(boolean enabled) {
        // Does nothing while no data is set, so it has to be called after setData.
        if (mData != null) {
            mData.setHighlightEnabled(enabled);
        }
    }

    public void configureChartYAxisLabels(YAxis.AxisDependency axisDependency) {
        if (mData != null) {
            YAxis yAxis = getAxis(axisDependency);
            float stepSize = 0.5f;
            int count;
            do {
                stepSize *= 2f;
                // Doubling from 0.5 tries steps 1, 2, 4, 8 and so on until six or fewer steps
                // cover the maximum; e.g. yMax 37 gives counts 37, 19, 10, 5 and stops at step 8.
                count = (int) Math.ceil(getYMax() / stepSize);
            } while (count > 6);
            if (getYMax() == (stepSize * count)) {
                // When the maximum lands exactly on the top gridline, one extra step is added:
                // yMax 40 gives step 8 and count 6, raised to 7, so the axis max is 56. A yMax of
                // 0 gives step 1 and count 1.
                count++;
            }
            yAxis.setAxisMaxValue(stepSize * (float) count);
            // With the axis starting at 0, count steps need count + 1 labels; forcing the count
            // spaces them exactly one step apart, e.g. 0, 8, ..., 40 for yMax 37.
            yAxis.setLabelCount(count + 1, true);
        }
    }
}
