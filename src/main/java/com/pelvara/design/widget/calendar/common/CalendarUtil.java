package com.pelvara.design.widget.calendar.common;

import java.util.Calendar;

/**
 * Date arithmetic of the calendars; months are 0 to 11 as in Calendar, weeks start on Sunday.
 */
public class CalendarUtil {

    /**
     * Midnight at the start of the day.
     */
    public static long getTimeInMillisByYMD(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight at the start of the day containing the time.
     */
    public static long getTimeOfZeroInMillis(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return getTimeInMillisByYMD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Midnight at the start of the month containing the time.
     */
    public static long getCurrentMonthStartDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return getTimeInMillisByYMD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
    }

    /**
     * Midnight at the end of the month containing the time (the start of the next month).
     */
    public static long getCurrentMonthEndDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentMonthStartDay(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * {start, end} of the schedules kept in step with the server: from the start of last month to
     * the end of next month.
     */
    public static long[] calSyncStartAndEnd() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getCurrentMonthStartDay(System.currentTimeMillis()));
        calendar.add(Calendar.MONTH, -1);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 3);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    /**
     * {start, end} of the plans kept in step with the server; the same window as the schedules.
     */
    public static long[] calPlanSyncStartAndEnd() {
        return calSyncStartAndEnd();
    }

    /**
     * {start, end} of today, for the schedules shown on the home screen.
     */
    public static long[] calSyncIndexStartAndEnd() {
        long start = getTimeOfZeroInMillis(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new long[]{start, calendar.getTimeInMillis()};
    }

    /**
     * {year, month, day} of the Sunday starting the week of the date.
     */
    public static int[] getFirstDayOfWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * {year, month, day} a number of days after the date (before it when negative).
     */
    public static int[] addDays(int year, int month, int day, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)};
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
