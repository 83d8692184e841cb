package com.pelvara.design.widget.calendar.impl;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * Told about the pages of a calendar strip: while one moves, when another becomes current and
 * when the movement ends.
 */
public interface OnPageChangeListener {

    void onPageScrolled(CalendarInfo info);

    void onPageSelectedChange(CalendarInfo info);

    void onPageScrollEnd(CalendarInfo info);
}
