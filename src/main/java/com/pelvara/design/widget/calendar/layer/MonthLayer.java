package com.pelvara.design.widget.calendar.layer;

// SHELL
public class MonthLayer implements CalendarLayer {
}
