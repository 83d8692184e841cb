package com.pelvara.design.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Layer over a screen's content that takes every touch while it is visible, so the content below
 * cannot be used. When it can be cancelled, a tap on it hides it.
 */
public class CoverLayout extends FrameLayout {

    private boolean cancelable;

    public CoverLayout(Context context, boolean cancelable) {
        super(context);
        this.cancelable = cancelable;
    }

    public CoverLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cancelable = true;
    }

    public void canCancle(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (cancelable && event.getAction() == MotionEvent.ACTION_UP) {
            setVisibility(GONE);
        }
        return true;
    }
}
