package com.pelvara.lib.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats epoch milliseconds, given as a number or as its decimal text, in the device time zone.
 * A time of 0, or text that is no number, formats as "" (no time set).
 */
public class DateUtils {

    private static final String[] WEEK_DAYS = {"\u661f\u671f\u65e5", "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c",
            "\u661f\u671f\u4e09", "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d"};

    /**
     * Any SimpleDateFormat pattern, e.g. format(0L + 86400000, "yyyy-MM-dd") gives "1970-01-02"
     * in UTC.
     */
    public static String format(Object time, String pattern) {
        long millis = StringUtils.toLong(time);
        if (millis <= 0) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "yyyy-MM-dd".
     */
    public static String formatDate(Object time) {
        return format(time, "yyyy-MM-dd");
    }

    public static String formatDate(Object time, String pattern) {
        return format(time, pattern);
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public static String formatDateTime(Object time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Shortened by distance from now: "HH:mm" today, "MM-dd HH:mm" this year, else
     * "yyyy-MM-dd HH:mm".
     */
    public static String formatTime(Object time) {
        long millis = StringUtils.toLong(time);
        if (millis <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return format(millis, "yyyy-MM-dd HH:mm");
        }
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return format(millis, "MM-dd HH:mm");
        }
        return format(millis, "HH:mm");
    }

    public static String formatTime(Object time, String pattern) {
        return format(time, pattern);
    }

    /**
     * "星期一" and so on.
     */
    public static String getWeekDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * Midnight at the start of the day that holds the time.
     */
    public static long getDayStart(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The last moment, 23:59:59.999, of the day that holds the time.
     */
    public static long normalizeDate(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDayStart(millis));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * The device time zone's id, e.g. "Asia/Shanghai".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * {year, month 1-12, day of month}.
     */
    public static int[] getYearMonthDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Reads the text with the pattern, e.g. ("2020年01月02日", "yyyy年MM月dd日"); 0 when it does not
     * match.
     */
    public static long parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
        } catch (java.text.ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Only the time of day of the moment, as a Date on 1970-01-01, so that times of different days
     * compare by the clock.
     */
    public static Date toDate(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(1970, Calendar.JANUARY, 1, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), time.get(Calendar.SECOND));
        return day.getTime();
    }

    /**
     * A length in half days as days, a begun half day counting whole: 0.75 gives 0.5, 3 gives 1.5.
     */
    public static double halfDaysToDays(double halfDays) {
        return Math.ceil(halfDays) / 2;
    }

    /**
     * A length in half hours as hours, a begun half hour counting whole: 3 gives 1.5.
     */
    public static double halfHoursToHours(double halfHours) {
        return Math.ceil(halfHours) / 2;
    }
}
