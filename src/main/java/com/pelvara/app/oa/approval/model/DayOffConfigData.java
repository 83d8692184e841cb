/*
 * Compensatory-leave variant of VacationData: the available time is the offDay balance, and the
 * name and hint text are fixed to that leave type.
 */
package com.pelvara.app.oa.approval.model;

/**
 * 调休假
 */
public class DayOffConfigData extends VacationData {

    /**
     * 调休
     */
    private double offDay;

    @Override
    public double getAvailableTime() {
        return offDay;
    }

    @Override
    public String getAvailableTimeHint() {
        // displayDayHours and hour2Day come from VacationData.
        if (displayDayHours) {
            return String.format("可用调休假%s天/%s小时", offDay, hour2Day(offDay));
        } else {
            return String.format("可用调休假%s天", offDay);
        }
    }

    @Override
    public String getVacationName() {
        return "调休假";
    }
}
