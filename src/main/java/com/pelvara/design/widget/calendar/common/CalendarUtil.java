package com.pelvara.design.widget.calendar.common;

// SHELL
public class CalendarUtil {
}
