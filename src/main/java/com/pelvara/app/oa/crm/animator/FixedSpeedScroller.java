/*
 * A Scroller that ignores any duration a caller passes to startScroll and always uses
 * scrollDuration, 500 ms unless setScrollDuration changes it, so every scroll takes the same time
 * whatever its distance.
 */
package com.pelvara.app.oa.crm.animator;

import android.content.Context;
import android.widget.Scroller;

/**
 * 拖动速度控制
 */

public class FixedSpeedScroller extends Scroller {

    private int scrollDuration = 500;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    /**
     * 与滚动速度有关
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped in favour of the fixed value.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
