/*
 * Shows a count bubble over one corner of a target view. The constructor takes the target out of
 * its parent and puts it, together with the badge, into a new FrameLayout. That frame goes back in
 * at the target's old index with the target's old layout params, so the parent's layout is
 * unchanged. The corner comes from mPosition through gravity(), and setBadgePosition moves the
 * badge later by editing the frame params. The badge starts hidden, and show() and hide() switch
 * it on and off.
 */
package com.pelvara.uicomp.widget.badge;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count bubble drawn over a corner of another view. The target is moved into a frame
 * together with the badge, at the target's place in its parent.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;

    private final GradientDrawable mBackground = new GradientDrawable();
    private int mPosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        // Horizontal padding is 5dp, truncated to pixels; at density 2 that is 10px on each side.
        int padding = (int) (5 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // A radius far larger than half the badge height rounds both ends into a pill.
        mBackground.setCornerRadius(100);
        mBackground.setColor(Color.RED);
        setBackgroundDrawable(mBackground);
        setVisibility(View.GONE);
        // Without a ViewGroup parent nothing is wrapped, and the badge is not placed anywhere.
        if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            // The target must leave its old parent first, because a view with a parent cannot be
            // added to another one.
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            frame.addView(target);
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, gravity()));
            // Reusing the old index and params keeps the frame in the slot and size the target
            // had.
            parent.addView(frame, index, params);
        }
    }

    public void setBadgePosition(int position) {
        mPosition = position;
        // Only a badge placed in a frame has FrameLayout params; otherwise only mPosition changes.
        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) getLayoutParams()).gravity = gravity();
            requestLayout();
        }
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
    }

    /**
     * Any value other than the three listed falls to top-right.
     */
    private int gravity() {
        switch (mPosition) {
            case POSITION_TOP_LEFT:
                return Gravity.TOP | Gravity.LEFT;
            case POSITION_BOTTOM_LEFT:
                return Gravity.BOTTOM | Gravity.LEFT;
            case POSITION_BOTTOM_RIGHT:
                return Gravity.BOTTOM | Gravity.RIGHT;
            default:
                return Gravity.TOP | Gravity.RIGHT;
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
