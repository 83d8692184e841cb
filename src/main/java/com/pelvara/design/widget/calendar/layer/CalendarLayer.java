package com.pelvara.design.widget.calendar.layer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * A part of a calendar that draws itself in its rectangle and can be moved.
 */
public interface CalendarLayer {

    void onDraw(Canvas canvas);

    boolean onTouchEvent(MotionEvent event);

    void scrollBy(int dx, int dy);

    Rect getBorderRect();

    CalendarInfo getModeInfo();
}
