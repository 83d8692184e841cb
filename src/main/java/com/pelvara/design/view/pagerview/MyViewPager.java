package com.pelvara.design.view.pagerview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that forwards its scroll offsets to an optional CirclePagerIndicator. While
 * shouldInterruptTouch is false (a page is following a finger itself) or swiping is turned off,
 * the pager leaves touches alone.
 */
public class MyViewPager extends ViewPager {

    public static boolean shouldInterruptTouch = true;

    private CirclePagerIndicator indicator;
    private boolean scrollable = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicator(CirclePagerIndicator indicator) {
        this.indicator = indicator;
    }

    /**
     * Whether a swipe turns the page; setCurrentItem works either way.
     */
    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (indicator != null) {
            indicator.onScrolled(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return shouldInterruptTouch && scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return shouldInterruptTouch && scrollable && super.onTouchEvent(ev);
    }
}
