/*
 * Date and time helpers for the field-location screens, built on Calendar and SimpleDateFormat in
 * the device's default time zone and locale. Shared pattern strings are exposed as static fields
 * for callers and for StringUtil. Each method creates its own formatter or calendar, so no state
 * is shared between calls. Parse and format errors inside the try blocks are printed and returned
 * as null, or as a fixed placeholder in getChineseWeekdayOf, rather than thrown.
 */
package com.pelvara.app.oa.outdoor.moudle.fieldlocation.util;

import com.pelvara.lib.sdk.log.PelvaraLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ODDateUtils {

    /**
     * Public, static and not final, so reassigning one changes every later format that reads it.
     */
    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormat = "yyyy-MM-dd";
    public static String chineseDateFormat = "yyyy年MM月dd日";
    public static String compactDateFormat = "yyyyMMdd";
    public static String monthFormat = "yyyy-MM";
    public static String chineseMonthFormat = "yyyy年MM月";
    public static String monthDayFormat = "MM月dd日";
    public static String timeFormat = "HH:mm";

    /**
     * 获得当前天结束的时间
     */
    public static long getNextDayStart(long time) {
        // Setting HOUR_OF_DAY to 24 on the lenient GregorianCalendar rolls over to 00:00:00.000 of
        // the following day. The result is therefore the exclusive end of the day that contains
        // time.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 24);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    public static Date toDate(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        return cal.getTime();
    }

    /**
     * Returns null when dateStr does not match format; the error is only printed.
     */
    public static Date parseDate(String dateStr, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = simpleDateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The calendar starts at the current time. A null date makes setTime throw, so the present
     * moment is returned, and a field that add rejects returns the given date unshifted.
     */
    public static Date addToDate(Date date, int field, int amount) {
        Calendar calendar = new GregorianCalendar();
        try {
            calendar.setTime(date);
            calendar.add(field, amount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.getTime();
    }

    /**
     * Uses the same week anchoring as getDateOfWeek, formatted with formatStr; a null date or a
     * bad pattern gives null.
     */
    private static String formatDateOfWeek(Date date, String formatStr, int dayOfWeek) {
        String result = null;
        if (date != null) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatStr);
                int week = cal.get(Calendar.DAY_OF_WEEK);
                if (week == Calendar.SUNDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                //将日历转为该星期的指定一天
                cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                result = simpleDateFormat.format(cal.getTime());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Date getDateOfWeek(Date date, int dayOfWeek) {
        Date startDate = null;
        if (date != null) {
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // A Sunday steps back to Saturday before the weekday is set, so Sunday belongs to
                // the week before it. In a locale whose weeks start on Sunday, setting Monday on a
                // Sunday would land on the next day, while from the Saturday it lands six days
                // earlier. The time of day is kept.
                int week = cal.get(Calendar.DAY_OF_WEEK);
                if (week == Calendar.SUNDAY) {
                    cal.add(Calendar.DATE, -1);
                }
                //将日历转为该星期的指定一天
                cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
                startDate = cal.getTime();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return startDate;
    }

    /**
     * A null date gives null; otherwise the result is midnight on the first day of the date's
     * month.
     */
    public static Date getMonthStart(Date date) {
        Date monthStart = null;
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            monthStart = calendar.getTime();
        }
        return monthStart;
    }

    public static String formatMondayOfWeek(Date date, String formatStr) {
        // 2 equals Calendar.MONDAY, so the result is that week's Monday, with Sunday counted in
        // the week before.
        return formatDateOfWeek(date, formatStr, 2);
    }

    public static Date getMondayOfWeek(Date date) {
        return getDateOfWeek(date, 2);
    }


    /**
     * Splits from minus to into whole days, hours and minutes and writes only the non-zero parts;
     * seconds are dropped. Example: 90061000 ms is 1 day, 1 hour, 1 minute and 1 second, giving
     * 1天1小时1分钟. An interval under a minute, or one that is not positive, gives an empty string.
     */
    public static String formatDuration(long from, long to) {
        long interval = from - to;
        long day = interval / 86400000L;
        long hour = (interval % 86400000L) / 3600000L;
        long minute = (interval % 3600000L) / (1000 * 60);

        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append("天");
        }
        if (hour > 0) {
            sb.append(hour).append("小时");
        }
        if (minute > 0) {
            sb.append(minute).append("分钟");
        }
        return sb.toString();
    }

    /**
     * Zeroes the seconds of both ends, then passes end minus start, so minutes count clock-minute
     * changes. Example: with zero milliseconds, 10:00:59 to 10:01:01 becomes 10:00:00 to 10:01:00
     * and gives 1分钟 rather than an empty string.
     */
    public static String formatDurationBetween(long start, long end) {
        Date startTime = new Date(start);
        Date endTime = new Date(end);
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(startTime);
        cal1.set(Calendar.SECOND, 0);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(endTime);
        cal2.set(Calendar.SECOND, 0);

        return formatDuration(cal2.getTimeInMillis(), cal1.getTimeInMillis());
    }

    /**
     * format(Object) accepts the Long timestamp directly; an invalid pattern is logged and yields
     * null.
     */
    public static String formatTimestamp(long timestamp, String formatStr) {
        String dateStr = null;
        try {
            SimpleDateFormat sfd = new SimpleDateFormat(formatStr);
            dateStr = sfd.format(timestamp);
        } catch (Exception e) {
            PelvaraLog.log("ODDateUtils", e.getMessage() + "");
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Parses with fromFormat and reformats with toFormat; any parse or pattern error gives null.
     */
    public static String convertDateFormat(String dateStr, String fromFormat, String toFormat) {
        String result = null;
        try {
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
            calendar.setTime(sdf.parse(dateStr));
            sdf = new SimpleDateFormat(toFormat);
            result = sdf.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 将date转化为指定格式的字符串
     */
    public static String formatDate(Date date, String format) {
        // The formatter is built outside the try, so an invalid pattern throws to the caller,
        // while a null date is caught and gives null.
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        try {
            return format1.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats from minus to as HH:mm:ss with each part zero-padded to two digits, and hours are
     * not wrapped at 24. Example: 3725000 ms gives 01:02:05, and 90061000 ms gives 25:01:01.
     */
    public static String formatElapsedTime(long from, long to) {
        long interval = from - to;
        long hour = interval / 3600000L;
        long minute = (interval % 86400000L % 3600000L) / (1000 * 60);
        long second = (interval % 86400000L % 3600000L % (1000 * 60)) / 1000;
        StringBuilder sb = new StringBuilder();
        sb.append(hour >= 10 ? String.valueOf(hour) : "0" + String.valueOf(hour)).append(":");
        sb.append(minute >= 10 ? String.valueOf(minute) : "0" + String.valueOf(minute)).append(":");
        sb.append(second >= 10 ? String.valueOf(second) : "0" + String.valueOf(second));
        return sb.toString();
    }


    public static String getChineseWeekday(long time) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting 1 maps Sunday to case 0.
        int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        String weekday = null;
        switch (weekIndex) {
            case 0:
                weekday = "星期日";
                break;
            case 1:
                weekday = "星期一";
                break;
            case 2:
                weekday = "星期二";
                break;
            case 3:
                weekday = "星期三";
                break;
            case 4:
                weekday = "星期四";
                break;
            case 5:
                weekday = "星期五";
                break;
            case 6:
                weekday = "星期六";
                break;
        }

        return weekday;

    }

    /**
     * Applies the same weekday mapping to a parsed string; an unparsable string returns the fixed
     * 未知 text instead of null.
     */
    public static String getChineseWeekdayOf(String dateStr, String dateFormat) {
        Calendar cal = new GregorianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            Date date = sdf.parse(dateStr);
            cal.setTime(date);
        } catch (Exception e) {
            return "未知";
        }

        int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        String weekday = null;
        switch (weekIndex) {
            case 0:
                weekday = "星期日";
                break;
            case 1:
                weekday = "星期一";
                break;
            case 2:
                weekday = "星期二";
                break;
            case 3:
                weekday = "星期三";
                break;
            case 4:
                weekday = "星期四";
                break;
            case 5:
                weekday = "星期五";
                break;
            case 6:
                weekday = "星期六";
                break;
        }
        return weekday;

    }

    /**
     * 获得当天开始的时间
     */
    public static long getDayStartMillis(long time) {
        // Returns midnight at the start of the day that contains time, in the default time zone;
        // getDayStart below returns the same instant as a Date.
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime().getTime();
    }

    /**
     * 获得当天开始的时间
     */
    public static Date getDayStart(long time) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(time);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

}
