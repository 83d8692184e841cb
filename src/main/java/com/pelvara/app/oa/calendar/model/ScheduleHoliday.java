/*
 * Holds one day of a holiday schedule; fillData derives the year, month and day fields from date.
 */
package com.pelvara.app.oa.calendar.model;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 节假日安排中的一天: date 为当天零点的毫秒数, type 1 为休息日, 2 为调休上班
 */
public class ScheduleHoliday implements Serializable {
    public long date;
    public String name;
    public int type;

    /**
     * These are transient, so they are not serialized and must be filled again by fillData after
     * loading.
     */
    public transient int year;
    public transient int month;
    public transient int day;

    /**
     * 由 date 算出年, 月(从0起) 和日
     */
    public void fillData() {
        // Uses the device's default time zone, so the derived day depends on it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }
}
