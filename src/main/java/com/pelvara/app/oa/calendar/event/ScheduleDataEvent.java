/*
 * Carries the changed schedule in one public field, set by the constructor, for detail pages to
 * refresh from.
 */
package com.pelvara.app.oa.calendar.event;

import com.pelvara.app.oa.calendar.model.ScheduleData;

/**
 * 日程被修改了(如提醒设置), 详情页据此刷新
 */
public class ScheduleDataEvent {
    public ScheduleData scheduleData;

    public ScheduleDataEvent(ScheduleData scheduleData) {
        this.scheduleData = scheduleData;
    }
}
