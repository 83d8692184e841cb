package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * The user's exceptions of one month with the month's day counts (hrm/attendance/exception).
 */
public class ExceptionAttendances {
    public int exceptionDays;
    public int normalDays;
    public int overTimes;
    public List<AttendanceExceptionItem> attendanceExceptions;
}
