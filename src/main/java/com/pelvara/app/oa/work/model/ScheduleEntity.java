/*
 * Serializable bundle of a long time value, a name and its ScheduleData entries; no constructor or
 * setter assigns them, so they stay unset unless deserialization fills them.
 */
package com.pelvara.app.oa.work.model;

import com.pelvara.app.oa.calendar.model.ScheduleData;

import java.io.Serializable;
import java.util.List;

public class ScheduleEntity implements Serializable {

    private static final long serialVersionUID = -373748175L;

    private long dateTimes;
    private String name;
    private List<ScheduleData> schedules;

    public long getDateTimes() {
        return dateTimes;
    }

    public String getName() {
        return name;
    }

    public List<ScheduleData> getSchedules() {
        return schedules;
    }

}
