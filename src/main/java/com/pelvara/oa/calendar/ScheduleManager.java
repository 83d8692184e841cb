package com.pelvara.oa.calendar;

public class ScheduleManager {
}
