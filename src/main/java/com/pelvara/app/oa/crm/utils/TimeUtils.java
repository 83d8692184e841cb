package com.pelvara.app.oa.crm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendar arithmetic of the statistics pickers and charts, in the device time zone. Weeks start
 * on Monday; months passed as int are 0-based, days, weeks and quarters 1-based. A "time" is the
 * start (00:00:00.000) of that period in milliseconds.
 */
public class TimeUtils {

    private static Calendar calendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        return calendar;
    }

    private static Calendar calendar(long time) {
        Calendar calendar = calendar();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static long startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar.get(field) of time, with the month 1-based (March gives 3).
     */
    public static int getField(int field, long time) {
        int value = calendar(time).get(field);
        return field == Calendar.MONTH ? value + 1 : value;
    }

    public static int getYear(long time) {
        return calendar(time).get(Calendar.YEAR);
    }

    /**
     * 0-based month of time.
     */
    public static int getMonth(long time) {
        return calendar(time).get(Calendar.MONTH);
    }

    /**
     * Quarter 1 to 4 of time.
     */
    public static int getQuarter(long time) {
        return calendar(time).get(Calendar.MONTH) / 3 + 1;
    }

    public static int getWeekOfYear(long time) {
        return calendar(time).get(Calendar.WEEK_OF_YEAR);
    }

    public static int getDayOfYear(long time) {
        return calendar(time).get(Calendar.DAY_OF_YEAR);
    }

    public static int getDayOfMonth(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Calendar.DAY_OF_WEEK of time (Calendar.MONDAY for a Monday).
     */
    public static int getDayOfWeek(long time) {
        return calendar(time).get(Calendar.DAY_OF_WEEK);
    }

    public static boolean isMonday(long time) {
        return getDayOfWeek(time) == Calendar.MONDAY;
    }

    public static boolean isMonthStart(long time) {
        return getDayOfMonth(time) == 1;
    }

    /**
     * Day of year (1-based) of the given date; month is 0-based.
     */
    public static int calcDayOfYear(int year, int month, int day) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Number of days of the 0-based month of year.
     */
    public static int getDaysOfMonth(int year, int month) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfMonth(long time) {
        return calendar(time).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysOfYear(long time) {
        return calendar(time).getActualMaximum(Calendar.DAY_OF_YEAR);
    }

    /**
     * Number of weeks of year: the week of its last day that still belongs to it.
     */
    public static int getWeekCount(int year) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(year, Calendar.DECEMBER, 31);
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        if (week == 1) {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            week = calendar.get(Calendar.WEEK_OF_YEAR) + 1;
        }
        return week;
    }

    /**
     * Start of the dayOfYear-th day (1-based) of year.
     */
    public static long getDayTime(int year, int dayOfYear) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DAY_OF_YEAR, dayOfYear);
        return startOfDay(calendar);
    }

    /**
     * Start of the given date; month is 0-based.
     */
    public static long getDayTime(int year, int month, int day) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(year, month, day);
        return startOfDay(calendar);
    }

    /**
     * Start of the Monday of week (1-based) of year.
     */
    public static long getWeekTime(int year, int week) {
        Calendar calendar = calendar();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return startOfDay(calendar);
    }

    /**
     * Start of the first day of the 0-based month of year.
     */
    public static long getMonthTime(int year, int month) {
        return getDayTime(year, month, 1);
    }

    /**
     * Start of the first day of quarter (1 to 4) of year.
     */
    public static long getQuarterTime(int year, int quarter) {
        return getDayTime(year, (quarter - 1) * 3, 1);
    }

    public static long getStartOfDay(long time) {
        return startOfDay(calendar(time));
    }

    public static long getStartOfWeek(long time) {
        Calendar calendar = calendar(time);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        return startOfDay(calendar);
    }

    public static long getStartOfMonth(long time) {
        Calendar calendar = calendar(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return startOfDay(calendar);
    }

    /**
     * Chart label of the dayOfYear-th day of year, e.g. "3月5日".
     */
    public static String getDayLabel(int year, int dayOfYear) {
        Calendar calendar = calendar(getDayTime(year, dayOfYear));
        return (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * Seconds as "mm:ss", e.g. 75 gives "01:15".
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text; 0 when it is neither.
     */
    public static long parseTime(String text) {
        if (text == null) {
            return 0;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return 0;
    }
}
