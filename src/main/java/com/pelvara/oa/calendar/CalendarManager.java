package com.pelvara.oa.calendar;

public class CalendarManager {
}
