// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Axis settings. The range follows the chart data unless a minimum or maximum is set.
 */
public abstract class AxisBase extends ComponentBase {

    protected IAxisValueFormatter mAxisValueFormatter;
    private int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private int mAxisLineColor = Color.GRAY;
    private float mAxisLineWidth = 1f;
    private int mLabelCount = 6;
    protected float mGranularity = 1.0f;
    protected boolean mForceLabels = false;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCustomAxisMin = false;
    protected boolean mCustomAxisMax = false;
    public float mAxisMaximum = 0f;
    public float mAxisMinimum = 0f;

    protected boolean mCenterAxisLabels = false;
    protected float[] mGridDashLengths;
    protected float mGridDashPhase;

    public void setCenterAxisLabels(boolean enabled) {
        mCenterAxisLabels = enabled;
    }

    /**
     * Grid lines drawn in dashes of lineLength with spaceLength between them.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashLengths = new float[]{lineLength, spaceLength};
        mGridDashPhase = phase;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawLabels(boolean enabled) {
        mDrawLabels = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        mAxisLineWidth = width;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    public void setLabelCount(int count, boolean force) {
        // Stores count as given; MPAndroidChart clamps it to between 2 and 25 first.
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }

    public void setValueFormatter(IAxisValueFormatter f) {
        mAxisValueFormatter = f;
    }

    public IAxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setAxisMinimum(float min) {
        mCustomAxisMin = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomAxisMax = true;
        mAxisMaximum = max;
    }

    public void setAxisMinValue(float min) {
        setAxisMinimum(min);
    }

    public void setAxisMaxValue(float max) {
        setAxisMaximum(max);
    }

    /**
     * Takes the data range unless a minimum or maximum was set.
     */
    public void calculate(float dataMin, float dataMax) {
        // Copies the data range as is; MPAndroidChart's calculate also adds the axis space below
        // and above and widens a zero-width range by one on each side.
        if (!mCustomAxisMin) {
            mAxisMinimum = dataMin;
        }
        if (!mCustomAxisMax) {
            mAxisMaximum = dataMax;
        }
    }
}
