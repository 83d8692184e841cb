/*
 * Formats a time in ms as Chinese calendar text: year, month and day, the weekday name taken from
 * WEEKDAYS and, when asked for, the 24-hour time, all in the device's default time zone.
 */
package com.pelvara.oa.calendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the calendar and the reports.
 */
public class CalendarDateUtil {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since Sunday is 1 and Saturday is 7.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private CalendarDateUtil() {
    }

    /**
     * "yyyy年M月d日 星期X"; with withTime also " HH:mm".
     */
    public static String formatDate(long millis, boolean withTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        String date = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA).format(new Date(millis)) + " "
                + WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        if (withTime) {
            date += " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(millis));
        }
        return date;
    }

}
