package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.CalendarView;

/**
 * Told when a CalendarView first gets its size: before its layers are built (setTime can choose
 * the date there) and after.
 */
public interface OnInitListener {

    void onInitBefore(CalendarView calendarView);

    void onInitFinished(CalendarView calendarView);
}
