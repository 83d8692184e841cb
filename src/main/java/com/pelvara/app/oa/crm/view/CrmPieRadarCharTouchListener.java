/*
 * Touch listener for pie and radar charts that reports rotation to an optional callback. Each
 * event goes first to the gesture detector. If that does not consume it and the chart allows
 * rotation, moves and releases are handled here. Anything left unconsumed falls back to the
 * library listener.
 */
package com.pelvara.app.oa.crm.view;

import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.PieRadarChartBase;
import com.github.mikephil.charting.listener.PieRadarChartTouchListener;

public class CrmPieRadarCharTouchListener extends PieRadarChartTouchListener {

    private OnRotationListener mRotationListener;

    public CrmPieRadarCharTouchListener(PieRadarChartBase<?> chart) {
        super(chart);
    }

    /**
     * Callback for rotation: the chart's current angle after each move, and the moment the finger
     * lifts.
     */
    public interface OnRotationListener {

        void onRotate(float rotation);

        void onTapUp();

    }

    public void setOnRotationListener(OnRotationListener listener) {
        mRotationListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;

        // When the gesture detector consumes the event, no rotation callback fires for it.
        if (mGestureDetector.onTouchEvent(event))
            consumed = true;

        else if (((PieRadarChartBase) mChart).isRotationEnabled()) {

            switch (event.getAction()) {

                // A press is left unconsumed here, so the superclass still receives it through the
                // fallback below.
                case MotionEvent.ACTION_DOWN:
                    break;

                case MotionEvent.ACTION_MOVE: {
                    // The superclass applies the rotation first, so the angle read for the
                    // callback already includes this move.
                    super.onTouch(v, event);
                    consumed = true;
                    if (mRotationListener != null) {
                        mRotationListener.onRotate(((PieRadarChartBase) mChart).getRotationAngle());
                    }
                }
                break;

                // A release counts as consumed only when a listener is set. Without one, it goes
                // to the superclass.
                case MotionEvent.ACTION_UP: {
                    if (mRotationListener != null) {
                        mRotationListener.onTapUp();
                        consumed = true;
                    }
                }
                break;
            }

        }
        // Only unconsumed events reach the superclass here, so a move the rotation branch handled
        // is not processed twice.
        if (!consumed) {
            consumed = super.onTouch(v, event);
        }
        return consumed;
    }
}
