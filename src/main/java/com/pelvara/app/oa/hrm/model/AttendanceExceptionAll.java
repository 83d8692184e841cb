package com.pelvara.app.oa.hrm.model;

/**
 * Head counts of the whole company's attendance for one day, per kind (hrm/attendance/allException).
 */
public class AttendanceExceptionAll {
    public int normal;
    public int exception;
    public int outdoor;
    public int travel;
    public int leave;
    public int overTime;
}
