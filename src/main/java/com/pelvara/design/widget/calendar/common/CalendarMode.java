package com.pelvara.design.widget.calendar.common;

/**
 * What a calendar page shows: a month, a week or a year.
 */
public enum CalendarMode {
    MONTH, WEEK, YEAR
}
