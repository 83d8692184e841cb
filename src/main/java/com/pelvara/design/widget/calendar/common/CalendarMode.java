package com.pelvara.design.widget.calendar.common;

// SHELL
public enum CalendarMode {
    MONTH, WEEK, YEAR
}
