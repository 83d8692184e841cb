/*
 * Serializable holder of attendance totals: integer counts for abnormal, early, late, no-clock and
 * outdoor entries, float leave and overtime amounts in both days and hours, and a participant
 * count. No constructor or setter assigns these fields, so they stay 0 unless reflection-based
 * deserialization fills them. The getters return the stored values unchanged, and nothing here
 * checks that the day and hour amounts agree.
 */
package com.pelvara.app.oa.work.model;

import java.io.Serializable;

public class AttendanceCardEntity implements Serializable {

    private int abnormals;
    private int allEarlyTimes;
    private int allLaterTimes;
    private float allLeaveDays;
    private float allLeaveHours;
    private int allNoClockTimes;
    private int allOutdoorTimese;
    private float allOverTimeDays;
    private float allOverTimeHours;

    private int participants;

    public int getAbnormals() {
        return abnormals;
    }

    public int getAllEarlyTimes() {
        return allEarlyTimes;
    }

    public int getAllLaterTimes() {
        return allLaterTimes;
    }

    public float getAllLeaveDays() {
        return allLeaveDays;
    }

    public float getAllLeaveHours() {
        return allLeaveHours;
    }

    public int getAllNoClockTimes() {
        return allNoClockTimes;
    }

    public int getAllOutdoorTimese() {
        return allOutdoorTimese;
    }

    public float getAllOverTimeDays() {
        return allOverTimeDays;
    }

    public float getAllOverTimeHours() {
        return allOverTimeHours;
    }

    public int getParticipants() {
        return participants;
    }
}
