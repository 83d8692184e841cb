// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A drag turns the chart (when rotation is on); a tap highlights the slice under it.
 */
public class PieRadarChartTouchListener extends ChartTouchListener<PieRadarChartBase<?>> {

    private float mStartAngle = 0f;

    public PieRadarChartTouchListener(PieRadarChartBase<?> chart) {
        super(chart);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Rotation only follows the finger; MPAndroidChart also keeps spinning with deceleration
        // after a fling, which is absent here.
        if (mChart.isRotationEnabled()) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mStartAngle = mChart.getAngleForPoint(x, y) - mChart.getRawRotationAngle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mChart.setRotationAngle(mChart.getAngleForPoint(x, y) - mStartAngle);
                    mChart.invalidate();
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float distance = mChart.distanceToCenter(e.getX(), e.getY());
        if (distance > mChart.getRadius()) {
            mChart.highlightValue(null, true);
            mLastHighlighted = null;
        } else {
            // Picks the slice by angle and names data set 0 with no y value, and taps ignore
            // MPAndroidChart's highlight-per-tap setting.
            int index = mChart.getIndexForAngle(mChart.getAngleForPoint(e.getX(), e.getY()));
            if (index < 0) {
                mChart.highlightValue(null, true);
                mLastHighlighted = null;
            } else {
                Highlight h = new Highlight(index, 0, -1);
                if (h.equalTo(mLastHighlighted)) {
                    mChart.highlightValue(null, true);
                    mLastHighlighted = null;
                } else {
                    mChart.highlightValue(h, true);
                    mLastHighlighted = h;
                }
            }
        }
        return true;
    }
}
