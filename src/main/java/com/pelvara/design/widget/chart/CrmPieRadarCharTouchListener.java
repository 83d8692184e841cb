/*
 * Wraps the library's pie and radar touch handling to report rotation to an optional listener.
 * Gestures the detector recognises are consumed first. While rotation is enabled, each move is
 * applied by the base listener and then the chart's new angle is passed on, and lifting the finger
 * reports the end of rotation.
 */
package com.pelvara.design.widget.chart;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

public class CrmPieRadarCharTouchListener extends PieRadarChartTouchListener {

    public interface OnRotationListener {
        void onRotationChanged(float mAngle);

        void onRotationEnded();
    }

    private OnRotationListener rotationListener;

    public CrmPieRadarCharTouchListener(PieRadarChartBase<?> chart) {
        super(chart);
    }

    public void setRotationListener(OnRotationListener rotationListener) {
        this.rotationListener = rotationListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A consumed gesture returns here, so neither rotation nor the listener sees it.
        if (mGestureDetector.onTouchEvent(event))
            return true;

        // if rotation by touch is enabled
        if (((PieRadarChartBase) mChart).isRotationEnabled()) {

            int action = event.getAction();

            switch (action) {
                // With a listener set, ACTION_UP is consumed here and the base listener never sees
                // it. Without one, it falls through to the base handling.
                case MotionEvent.ACTION_UP:
                    if (rotationListener != null) {
                        rotationListener.onRotationEnded();
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The base call applies the move first, so the angle read next is already
                    // updated.
                    boolean handled = super.onTouch(v, event);
                    if (rotationListener != null) {
                        rotationListener.onRotationChanged(((PieRadarChartBase) mChart).getRotationAngle());
                    }
                    return handled;
            }
        }
        return super.onTouch(v, event);
    }
}
