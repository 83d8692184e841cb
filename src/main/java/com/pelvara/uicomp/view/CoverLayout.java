package com.pelvara.uicomp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A dimmed layer over the screen that holds one view (a menu or a prompt). It takes every touch;
 * when it can be cancelled, a tap outside its view hides it.
 */
public class CoverLayout extends RelativeLayout {

    private boolean mCancelable;

    public CoverLayout(Context context, boolean cancelable) {
        super(context);
        mCancelable = cancelable;
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        setClickable(true);
    }

    public void canCancle(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mCancelable && event.getAction() == MotionEvent.ACTION_UP && !touchesChild(event)) {
            setVisibility(View.GONE);
        }
        return true;
    }

    private boolean touchesChild(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (event.getX() >= child.getLeft() && event.getX() < child.getRight()
                    && event.getY() >= child.getTop() && event.getY() < child.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
