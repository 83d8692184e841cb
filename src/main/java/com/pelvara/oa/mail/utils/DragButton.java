/*
 * Floating ImageButton that is moved by translation rather than by changing its layout position.
 * onLayout places it once at the corner chosen through setV and setH. A touch that moves past the
 * system touch slop drags it within the parent, and on release it animates horizontally to the
 * nearer parent edge. A touch that never passes the slop is a click. When the status bar setting
 * is on and the context is an Activity, the top of the drag area starts below the top of the
 * visible display frame.
 */
package com.pelvara.oa.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;

/**
 * A floating button the user can drag. It starts at the chosen corner and, when dropped, moves
 * to the nearer side; a tap without moving is a click.
 */
public class DragButton extends ImageButton {

    /** Vertical start side. */
    public enum VS {
        TOP, BOTTOM
    }

    /** Horizontal start side. */
    public enum HS {
        LEFT, RIGHT
    }

    /**
     * By default the button starts in the top right corner.
     */
    private VS mV = VS.TOP;
    private HS mH = HS.RIGHT;
    private boolean mShowStatusBar = true;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;
    /**
     * True once the corner translation has been applied; setV and setH clear it so the next layout
     * places the button again.
     */
    private boolean mPlaced;
    private final int mTouchSlop;

    public DragButton(Context context) {
        this(context, null);
    }

    public DragButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setV(VS v) {
        mV = v;
        mPlaced = false;
        requestLayout();
    }

    public void setH(HS h) {
        mH = h;
        mPlaced = false;
        requestLayout();
    }

    /**
     * Whether the status bar is shown, which takes its height from the room to drag in.
     */
    public void setShowStatusBar(boolean showStatusBar) {
        mShowStatusBar = showStatusBar;
    }

    /**
     * Gives the top of the visible frame in parent coordinates, floored at 0. For example, a frame
     * top of 72 with the parent at screen y 0 gives 72, and with the parent at y 100 it gives 0.
     */
    private int topLimit() {
        if (!mShowStatusBar || !(getContext() instanceof Activity)) {
            return 0;
        }
        Rect frame = new Rect();
        ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return Math.max(0, frame.top - getParentTop());
    }

    private int getParentTop() {
        int[] location = new int[2];
        ((View) getParent()).getLocationOnScreen(location);
        return location[1];
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Placement waits until the parent has a non-zero width, so an early layout pass does not
        // pin the button to a wrong corner.
        if (!mPlaced && getParent() instanceof View && ((View) getParent()).getWidth() > 0) {
            View parent = (View) getParent();
            // Translation is relative to the layout position. For example, with a parent 1080 wide
            // and the button laid out from 0 to 150, the right side needs 1080 − 150 = 930.
            setTranslationX(mH == HS.LEFT ? -left : parent.getWidth() - right);
            setTranslationY(mV == VS.TOP ? topLimit() - top : parent.getHeight() - bottom);
            mPlaced = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because translating the view during a drag
                // shifts its own coordinate system.
                mDownX = mLastX = event.getRawX();
                mDownY = mLastY = event.getRawY();
                mDragging = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // A drag starts once either axis moves more than the touch slop from the down
                // point, and the pressed look is removed at that moment.
                if (!mDragging && (Math.abs(event.getRawX() - mDownX) > mTouchSlop
                        || Math.abs(event.getRawY() - mDownY) > mTouchSlop)) {
                    mDragging = true;
                    setPressed(false);
                }
                if (mDragging) {
                    // Only the change since the previous event is applied, so the distance moved
                    // before the drag started is not added.
                    moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
                }
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (mDragging) {
                    snapToSide();
                } else {
                    performClick();
                }
                return true;
            // A cancelled gesture only clears the pressed state; the button stays where it is
            // without snapping.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(float dx, float dy) {
        View parent = (View) getParent();
        // Clamps the translation so the button stays inside the parent: x lies between −left and
        // parentWidth − right, and y lies between topLimit − top and parentHeight − bottom.
        float x = Math.max(-getLeft(), Math.min(parent.getWidth() - getRight(), getTranslationX() + dx));
        float y = Math.max(topLimit() - getTop(), Math.min(parent.getHeight() - getBottom(), getTranslationY() + dy));
        setTranslationX(x);
        setTranslationY(y);
    }

    private void snapToSide() {
        View parent = (View) getParent();
        // Compares the button's current centre with the parent's middle. For example, left 0,
        // translation 400 and width 150 give a centre of 475, which is less than 540 in a parent
        // 1080 wide, so the button goes left.
        float center = getLeft() + getTranslationX() + getWidth() / 2f;
        float target = center < parent.getWidth() / 2f ? -getLeft() : parent.getWidth() - getRight();
        // Only x is animated, so the vertical position from the drag is kept.
        animate().translationX(target).setDuration(200).start();
    }
}
