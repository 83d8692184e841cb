package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told the date a calendar has moved to.
 */
public interface OnTimeChange {

    void onTimeChange(CalendarInfo info);
}
