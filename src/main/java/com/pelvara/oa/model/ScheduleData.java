package com.pelvara.oa.model;

public interface ScheduleData {
}
