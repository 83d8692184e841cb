/*
 * Carries a single sync status code in a public field.
 */
package com.pelvara.app.oa.calendar.event;

/**
 * 日程或外勤计划的同步状态: 1 同步中, 2 同步完成, 3 同步失败
 */
public class SyncCalendarStatusEvent {
    public int status;

    public SyncCalendarStatusEvent(int status) {
        this.status = status;
    }
}
