package com.pelvara.uicomp.widget.calendar;

public interface CalendarView {
}
