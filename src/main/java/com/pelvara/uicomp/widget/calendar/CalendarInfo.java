package com.pelvara.uicomp.widget.calendar;

public class CalendarInfo {
}
