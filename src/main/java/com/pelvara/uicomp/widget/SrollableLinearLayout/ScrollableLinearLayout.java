/*
 * A LinearLayout that collapses and reveals a header by setting a negative top padding on its
 * first child, which must be a ViewGroup whose own first child is the header. onLayout captures
 * both views. onInterceptTouchEvent compares the header's current state with the drag direction to
 * decide whether to take the gesture from the children. onTouchEvent then moves the padding by the
 * drag distance, or snaps it fully open or closed on a fast fling. mCur_PaddingTop carries the
 * padding from one gesture's ACTION_UP into the next drag.
 */
package com.pelvara.uicomp.widget.SrollableLinearLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ScrollableLinearLayout extends LinearLayout {

    public static final int SCROLL_UP2DOWN = 1;
    public static final int SCROLL_DOWN2UP = 2;
    public static final int SCROLL_LEFTRIGHT = 3;
    public static final int HEADER_COMPLETELY_VISIBLE = 0;
    public static final int HEADER_NOT_COMPLETELY_VISIBLE = 1;
    public static final int HEADER_COMPLETELY_INVISIBLE = 2;
    public static final int HEADER_STATUS_ERROR = -1;
    /**
     * Set only on ACTION_DOWN, so every direction and distance below is measured from where the
     * gesture started.
     */
    private float mLastX;
    private float mLastY;
    private View mBodyView;
    private View mHeaderview;
    private VelocityTracker velocityTracker;
    /**
     * Top padding of the body when the last gesture ended. It is 0 when the header is shown and at
     * most minus the header height when the header is hidden.
     */
    private int mCur_PaddingTop = 0;
    private boolean mIsIntercept = false;

    public ScrollableLinearLayout(Context context) {
        super(context);
    }

    public ScrollableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The casts assume child 0 is a ViewGroup with at least one child, and the references are
        // refreshed on every layout pass.
        mHeaderview = ((ViewGroup) getChildAt(0)).getChildAt(0);
        mBodyView = getChildAt(0);
    }

    private int getHeaderStatus() {
        if (mBodyView == null)
            return HEADER_STATUS_ERROR;
        int mPadding_T = mBodyView.getPaddingTop();
        // A padding within 10 px of zero still counts as fully shown, so small leftovers from
        // dragging do not change the state.
        if (Math.abs(mPadding_T) <= 10) {
            return HEADER_COMPLETELY_VISIBLE;
        } else if (-mPadding_T < mHeaderview.getMeasuredHeight() && -mPadding_T > 0) {
            return HEADER_NOT_COMPLETELY_VISIBLE;
        } else {
            return HEADER_COMPLETELY_INVISIBLE;
        }
    }

    private int getScrollStatus(float currentX, float currentY) {
        float mx = Math.abs(currentX - mLastX);
        float my = Math.abs(currentY - mLastY);
        // Equal horizontal and vertical movement counts as horizontal, so a diagonal drag is never
        // treated as vertical.
        if (mx >= my)
            return SCROLL_LEFTRIGHT;
        else if (currentY > mLastY) {
            return SCROLL_UP2DOWN;
        } else {
            return SCROLL_DOWN2UP;
        }
    }

    public void setIsIntercept(boolean isIntercept) {
        this.mIsIntercept = isIntercept;
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mLastX = event.getX();
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                velocityTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = event.getX();
                float currentY = event.getY();
                int mstatus = getHeaderStatus();
                int mscrollStatus = getScrollStatus(currentX, currentY);
                // When the header is fully shown, only an upward drag is taken, so that it can
                // collapse the header.
                if (mstatus == HEADER_COMPLETELY_VISIBLE) {
                    if (mscrollStatus != SCROLL_DOWN2UP) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (mstatus == HEADER_NOT_COMPLETELY_VISIBLE) {
                    if (mscrollStatus != SCROLL_DOWN2UP && mscrollStatus != SCROLL_UP2DOWN) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (mstatus == HEADER_COMPLETELY_INVISIBLE) {
                    // When the header is fully hidden, a downward drag is taken only if
                    // setIsIntercept(true) was called. Otherwise the children keep the gesture.
                    if ((mscrollStatus == SCROLL_UP2DOWN) && mIsIntercept) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                // a recycled tracker must not be reused on the next ACTION_DOWN
                velocityTracker = null;
            case MotionEvent.ACTION_UP:
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Saves where the padding ended so the next drag continues from there.
                mCur_PaddingTop = mBodyView.getPaddingTop();
                return false;
            case MotionEvent.ACTION_MOVE:
                velocityTracker.addMovement(event);
                // A units value of 1000 gives the velocity in pixels per second. A negative Y
                // velocity means the finger is moving up.
                velocityTracker.computeCurrentVelocity(1000);
                float mVelocityY = velocityTracker.getYVelocity();
                float currentY = event.getY();
                // Stored padding plus the finger's vertical offset. For example, -100 + (-50) for
                // a 50 px upward drag gives -150.
                int distance = mCur_PaddingTop + (int) (currentY - mLastY);
                int maxPadding = mHeaderview.getHeight();
                if (getScrollStatus(event.getX(), event.getY()) == SCROLL_DOWN2UP) {
                    // With a 400 px header the threshold is 50, so an upward drag snaps the header
                    // hidden once the stored padding is below -350.
                    if (mCur_PaddingTop + maxPadding < maxPadding / 8) {
                        mBodyView.setPadding(0, -maxPadding, 0, 0);
                        break;
                    }
                } else if (getScrollStatus(event.getX(), event.getY()) == SCROLL_UP2DOWN) {
                    if (mCur_PaddingTop < maxPadding / 8) {
                        mBodyView.setPadding(0, 0, 0, 0);
                    }
                }
                // A fling faster than 4800 px/s snaps fully closed (upward) or fully open
                // (downward) before any distance tracking.
                if (-mVelocityY > 4800) {
                    mBodyView.setPadding(0, -maxPadding, 0, 0);
                    break;
                } else if (mVelocityY > 4800) {
                    mBodyView.setPadding(0, 0, 0, 0);
                    break;

                }
                // Offsets more than 10 px past the header height, and offsets of zero or above,
                // leave the padding unchanged and report the event as unhandled.
                if (Math.abs(distance) > (maxPadding + 10)) {
                    return false;
                } else if (distance < 0) {
                    mBodyView.setPadding(0, (int) (distance * 1.0), 0, 0);
                    break;

                }
                return false;
            default:
                return false;
        }
        return true;
    }

}
