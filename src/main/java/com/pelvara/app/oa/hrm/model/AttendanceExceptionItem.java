package com.pelvara.app.oa.hrm.model;

/**
 * One attendance exception of the user. clockTime is 0 when no punch was made; timePoint is the
 * time the punch was due.
 */
public class AttendanceExceptionItem {
    public String attendanceDate;
    public long clockTime;
    public long timePoint;
    public String exception;
}
