package com.pelvara.design.widget.calendar.layer;

// SHELL
public class WeekLayer implements CalendarLayer {
}
