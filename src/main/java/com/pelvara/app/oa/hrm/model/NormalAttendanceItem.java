package com.pelvara.app.oa.hrm.model;

import java.util.List;

/**
 * One day of normal attendance with its punches in order.
 */
public class NormalAttendanceItem {
    public long date;
    public List<TimeRecordItem> attendanceDatas;
}
