package com.pelvara.app.oa.hrm.model;

/**
 * One punch of a day. clockType 1 is a clock-in, 2 a clock-out; clockTime is 0 when the punch is
 * missing, and timePoint is the time it was due.
 */
public class TimeRecordItem {
    public long clockTime;
    public long timePoint;
    public int clockType;
}
