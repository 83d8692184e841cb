package com.pelvara.app.oa.chat.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Calendar bounds in epoch milliseconds, local time zone. Weeks start on Monday.
 */
public class TimeUtils {

    private static Calendar dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Midnight of the Monday of the week that holds time.
     */
    public static long getWeekStart(long time) {
        Calendar calendar = dayStart(time);
        int daysFromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight of the first day of the month that holds time.
     */
    public static long getMonthStart(long time) {
        Calendar calendar = dayStart(time);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * The last millisecond of the month that holds time.
     */
    public static long getMonthEnd(long time) {
        Calendar calendar = dayStart(getMonthStart(time));
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * The last days up to today as "yyyy-MM-dd", oldest first; 7 gives today and the six days
     * before.
     */
    public static List<String> getPastFromNow(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = dayStart(System.currentTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, 1 - days);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }
}
