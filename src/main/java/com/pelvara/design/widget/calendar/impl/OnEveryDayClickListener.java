package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told the day that was tapped in the calendar.
 */
public interface OnEveryDayClickListener {

    void onEveryDayClick(CalendarInfo calendarInfo);
}
