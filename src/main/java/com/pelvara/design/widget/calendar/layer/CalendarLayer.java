package com.pelvara.design.widget.calendar.layer;

// SHELL
public interface CalendarLayer {
}
