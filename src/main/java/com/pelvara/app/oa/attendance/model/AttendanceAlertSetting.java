/*
 * Holds the start-of-work and end-of-work reminder offsets in milliseconds, where -1 means that
 * reminder is off, and converts them to and from whole minutes. build gives a copy whose two
 * offsets can change apart from the source, and isSettingChanged compares just those offsets.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class AttendanceAlertSetting implements Serializable {
    private static final long serialVersionUID = 8148891864122210962L;
    /**
     * 上班提醒
     */
    private long before_work;
    /**
     * 下班提醒
     */
    private long after_work;

    private List<AttendanceTimeInfo> interval_list;

    public static AttendanceAlertSetting build(AttendanceAlertSetting setting) {
        AttendanceAlertSetting entity = new AttendanceAlertSetting();
        entity.before_work = setting.before_work;
        entity.after_work = setting.after_work;
        // The list reference is shared with the source, so changes to its elements show in both.
        entity.interval_list = setting.interval_list;
        return entity;
    }

    public static boolean isSettingChanged(AttendanceAlertSetting o1, AttendanceAlertSetting o2) {
        // interval_list is not compared, and both arguments must be non-null.
        return o1.getBefore_work() != o2.getBefore_work() || o1.getAfter_work() != o2.getAfter_work();
    }

    public void closeOffWorkRemind() {
        this.after_work = -1;
    }

    public void closeStartWorkRemind() {
        this.before_work = -1;
    }

    public long getAfter_work() {
        return after_work;
    }

    public int getAfter_work_minutes() {
        // Integer division truncates: 90000 ms gives 1, and the off value -1 gives 0, so check
        // isAfterWorkRemind first.
        return (int) (after_work / 60 / 1000);
    }

    public long getBefore_work() {
        return before_work;
    }

    public int getBefore_work_minutes() {
        return (int) (before_work / 60 / 1000);
    }

    public List<AttendanceTimeInfo> getInterval_list() {
        return interval_list;
    }

    public boolean isAfterWorkRemind() {
        return this.after_work != -1;
    }

    public boolean isBeforeWorkRemind() {
        return this.before_work != -1;
    }

    public void setAfter_work_minutes(int minutes) {
        // 15 gives 900000; every result is a multiple of 60000 and never -1, so even 0 turns the
        // reminder back on.
        this.after_work = minutes * 60 * 1000L;
    }


    public void setBefore_work_minutes(int minutes) {
        this.before_work = minutes * 60 * 1000L;
    }

}
