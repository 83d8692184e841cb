/*
 * Horizontal scroller that reports a click when a touch ends without moving past the system touch
 * slop. It records the first pointer's x on down and marks a drag once horizontal travel exceeds
 * the slop. On up it either performs a click or lets the scroll view finish the gesture.
 */
package com.pelvara.oa.crm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class CrmHorizontalScrollView extends HorizontalScrollView {
    private boolean mHasDragged = false;
    private int mActivePointerId = -1;
    private int mLastMotionX;
    /**
     * How far in pixels a touch must travel before it counts as a drag, scaled for screen density.
     */
    private int mTouchSlop;

    public CrmHorizontalScrollView(Context context) {
        super(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    public CrmHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer-index bits so that multi-touch variants of each action still
        // match these cases.
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                mHasDragged = false;
                mLastMotionX = (int) ev.getX();
                // Only the first pointer is tracked; if it lifts, findPointerIndex returns -1 and
                // the drag check is skipped.
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = ev.findPointerIndex(mActivePointerId);
                if (activePointerIndex != -1) {
                    final int x = (int) ev.getX(activePointerIndex);
                    // Example: with a slop of 8 and a down at x 100, a move to 91 gives deltaX 9
                    // and marks a drag, while a move to 93 gives 7 and does not.
                    int deltaX = mLastMotionX - x;
                    if (!mHasDragged && Math.abs(deltaX) > mTouchSlop) {
                        mHasDragged = true;
                    }

                    super.onTouchEvent(ev);
                }
                break;
            }
            // For a tap, returning the click result here skips the scroll view's own up handling.
            case MotionEvent.ACTION_UP:
                // a tap without dragging is treated as a click
                if (!mHasDragged)
                    return performClick();
                break;

        }

        return super.onTouchEvent(ev);
    }
}
