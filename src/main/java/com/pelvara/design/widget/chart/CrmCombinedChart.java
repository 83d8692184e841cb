/*
 * Extends the library combined chart with an indicator hook, a y-axis scale picker and highlight
 * and corner setters. After each super.onDraw, drawIndicator computes an x from the bar group
 * width and the selected position and passes it to the indicator given by setIndicator.
 * setBarSpace and setSelectPosition must be called beforehand, as drawIndicator reads both fields.
 */
package com.pelvara.design.widget.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class CrmCombinedChart extends CombinedChart implements CrmChartStyle {

    private TopIndicatorDivider mIndicator;

    /**
     * Spacing fed to the bar data's group-width call in drawIndicator; 0 until setBarSpace is
     * called.
     */
    private float barSpace;

    /**
     * Selected group index from setSelectPosition; 0 by default, which places the indicator at one
     * group step.
     */
    private int position;

    public CrmCombinedChart(Context context) {
        super(context);
    }

    public CrmCombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CrmCombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The highlighted entry only decides whether to update; the x comes from position, not from
     * the entry. Example: group width 0.5 and position 2 give 0.5 * 120 * 3 = 180. Returns early
     * when the combined data holds no bar data.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void drawIndicator() {

        if (!valuesToHighlight()
                || mIndicesToHighlight == null
                || mIndicesToHighlight.length == 0) {
            return;
        }

        Highlight high = mIndicesToHighlight[0];
        Entry entry = mData.getEntryForHighlight(high);
        if (entry == null) {
            return;
        }

        if (getBarData() == null) {
            return;
        }
        float groupSpace = getBarData().getGroupWidth(getBarData().getBarWidth(), barSpace);
        float valueX = groupSpace * 120 * (position + 1);

        if (mIndicator != null) {
            mIndicator.updateIndicator(valueX);
        }
    }

    @Override
    protected void init() {
        super.init();
        // Replaces the renderer from super.init; drawRoundCorner and setRoundCornerRadius cast
        // mRenderer to this class.
        mRenderer = new CrmCombinedRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator();
    }

    public void setIndicator(TopIndicatorDivider indicator) {
        this.mIndicator = indicator;
    }

    public void setSelectPosition(int position) {
        this.position = position;
    }

    public void setBarSpace(float barSpace) {
        this.barSpace = barSpace;
    }

    /**
     * Same step search as CrmBarChart's version, applied to the combined data's yMax, so yMax 13
     * again yields max 16 with 5 labels.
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
     * Does nothing before data is set, since the flag is stored on the combined data.
     */
    public void setHighlightEnabled(boolean enabled) {
        if (mData != null) {
            ((CombinedData) mData).setHighlightEnabled(enabled);
        }
    }

    public void drawRoundCorner(boolean roundCorner) {
        ((CrmCombinedRenderer) mRenderer).setRoundCorner(roundCorner);
    }

    public void setRoundCornerRadius(float rx, float ry) {
        ((CrmCombinedRenderer) mRenderer).setRoundCornerRadius(rx, ry);
    }
}
