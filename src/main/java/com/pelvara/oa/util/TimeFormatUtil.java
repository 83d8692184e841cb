package com.pelvara.oa.util;

/**
 * Times of schedules and follow-ups.
 */
public class TimeFormatUtil {

    /**
     * "yyyy-MM-dd HH:mm", or only "yyyy-MM-dd" when withTime is false.
     */
    public static String format(long millis, boolean withTime) {
        String time = String.valueOf(millis);
        return withTime ? ScreenTextUtils.formatDateTime(time) : ScreenTextUtils.formatDate(time);
    }

    public static String formatTime(String time) {
        return ScreenTextUtils.formatTime(time);
    }
}
