/*
 * Line chart that draws marker views for highlighted entries. A marker is drawn only if its x
 * index lies within the axis range and within the part of that range revealed by the horizontal
 * animation phase. It is also skipped when the entry found for the highlight has a different x
 * index. The marker must then fall inside the viewport bounds.
 */
package com.pelvara.app.oa.crm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class TrendAnalysisLineChart extends LineChart {

    public TrendAnalysisLineChart(Context context) {
        super(context);
    }

    public TrendAnalysisLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendAnalysisLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawMarkers(Canvas canvas) {

        // if there is no marker view, drawing markers is disabled or nothing is highlighted
        if (mMarkerView == null || !mDrawMarkerViews || !valuesToHighlight())
            return;

        for (int i = 0; i < mIndicesToHighlight.length; i++) {

            Highlight highlight = mIndicesToHighlight[i];

            int xIndex = highlight.getXIndex();
            // Despite its name, this holds the upper index limit: the axis range, or the last x
            // index when there is no x-axis.
            float xAxisMin;
            if (mXAxis != null) {
                xAxisMin = mXAxis.mAxisRange;
            } else {
                // With no data this gives -1, so no index passes the check below.
                xAxisMin = (null == mData ? 0 : mData.getXValCount()) - 1;
            }

            // For example, with a range of 10 and an animation phase of 0.5, only indices up to 5
            // get markers.
            if (xIndex <= xAxisMin && xIndex <= xAxisMin * mAnimator.getPhaseX()) {

                Entry e = mData.getEntryForHighlight(highlight);

                // Skips highlights whose looked-up entry is missing or sits at another x index.
                if (e == null || e.getXIndex() != highlight.getXIndex())
                    continue;

                float[] pos = getMarkerPosition(e, highlight);

                // check bounds
                if (mViewPortHandler.isInBounds(pos[0], pos[1])) {
                    // callbacks to update the content
                    mMarkerView.refreshContent(e, highlight);

                    // draw the marker view

                    mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    // Lays the marker out at the origin with its measured size, so the draw call
                    // can position it at the computed point.
                    mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(), mMarkerView.getMeasuredHeight());
                    mMarkerView.draw(canvas, pos[0], pos[1]);
                }

            }
        }
    }

}
