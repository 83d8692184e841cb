package com.pelvara.oa.views;

import android.view.MotionEvent;

/**
 * Listener that a MyViewPager holder can register for the touches the pager intercepts.
 */
public interface InterceptListener {

    void onIntercept(MotionEvent event);
}
