/*
 * Holds one alert entry, a schedule id and a millisecond value, and converts it to and from a
 * schedule_alert row.
 */
package com.pelvara.app.oa.calendar.model;

import android.content.ContentValues;

import com.tencent.wcdb.Cursor;

public class ScheduleAlert{
    private String scheduleId;
    private long zeroMills;

    public ScheduleAlert(String scheduleId, long zeroMills){
        this.scheduleId = scheduleId;
        this.zeroMills = zeroMills;
    }

    /**
     * Gives null for a null or closed cursor. Otherwise it reads the cursor's current row and
     * ignores the table's own id column.
     */
    public static ScheduleAlert builder(Cursor cursor){
        if(cursor==null || cursor.isClosed()) return null;
        String id = cursor.getString(cursor.getColumnIndex("schedule_id"));
        long zeroMills = cursor.getLong(cursor.getColumnIndex("zeroMills"));
        return new ScheduleAlert(id,zeroMills);
    }

    /**
     * Leaves the table's own id column out of the values, so only schedule_id and zeroMills are
     * written.
     */
    public static ContentValues change2ContentValues(ScheduleAlert alert) {
        ContentValues values = new ContentValues();
        values.put("schedule_id", alert.scheduleId);
        values.put("zeroMills", alert.zeroMills);
        return values;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public long getZeroMills() {
        return zeroMills;
    }

    public void setScheduleId(String scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setZeroMills(long zeroMills) {
        this.zeroMills = zeroMills;
    }
}
