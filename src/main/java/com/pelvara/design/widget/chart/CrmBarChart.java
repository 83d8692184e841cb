/*
 * Extends the library bar chart with bar corner rounding, a y-axis scale picker and a hook that
 * moves a TopIndicatorDivider. init installs CrmBarChartRenderer, and the corner setters cast
 * mRenderer back to that type, so they rely on init having run. After each super.onDraw,
 * drawIndicator finds the first highlighted bar's pixel bounds and passes the bar's horizontal
 * center to the indicator given by setIndicator.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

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
     * Returns early when nothing is highlighted or the highlight matches no entry, and updates
     * nothing until an indicator is set; only the first highlight counts.
     */
    private void drawIndicator() {

        if (!valuesToHighlight()
                || mIndicesToHighlight == null
                || mIndicesToHighlight.length == 0) {
            return;
        }

        Highlight high = mIndicesToHighlight[0];
        BarEntry barEntry = (BarEntry) mData.getEntryForHighlight(high);
        if (barEntry == null) {
            return;
        }

        RectF mOnValueSelectedRectF = getBarBounds(barEntry);
        // 获取底部条目Title的坐标
        float valueX = (mOnValueSelectedRectF.left + mOnValueSelectedRectF.right) / 2;

        if (mIndicator != null) {
            mIndicator.updateIndicator(valueX);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the renderer that super.init installed, so later casts in drawRoundCorner and
        // setRoundCornerRadius succeed.
        mRenderer = new com.pelvara.design.widget.chart.CrmBarChartRenderer(this, mAnimator, mViewPortHandler);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after the chart body is drawn, so the indicator follows the current highlight on
        // every redraw.
        drawIndicator();
    }

    public void setIndicator(TopIndicatorDivider indicator) {
        this.mIndicator = indicator;
    }


    /**
     * Doubles a step from 1 until yMax needs at most 6 steps, then adds a step if yMax sits
     * exactly on the top gridline. Example: yMax 13 tries steps 1, 2 and 4, giving max 16 and 5
     * labels; yMax 12 stops at step 2, equals 12, so max 14 and 8 labels; yMax 0 gives max 1 and 2
     * labels.
     */
    public void configureChartYAxisLabels(YAxis.AxisDependency dependency) {
        if (mData == null) {
            return;
        }
        AxisBase axis = getAxis(dependency);
        float units = 0.5f;
        int scale;

        do {
            units = units * 2;
            scale = (int) Math.ceil(getYMax() / units);
        } while (scale > 6);

        if ((getYMax()) == (scale * units)) {
            scale++;
        }
        float max = units * scale;
        axis.setAxisMaxValue(max);
        axis.setLabelCount(scale + 1, true);
    }

    /**
     * The flag lives on the data object, so this does nothing before data is set.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null) {
            ((BarData) mData).setHighlightEnabled(enabled);
        }
    }

    public void drawRoundCorner(boolean roundCorner) {
        ((CrmBarChartRenderer) mRenderer).setRoundCorner(roundCorner);
    }

    public void setRoundCornerRadius(float rx, float ry) {
        ((CrmBarChartRenderer) mRenderer).setRoundCornerRadius(rx, ry);
    }
}
