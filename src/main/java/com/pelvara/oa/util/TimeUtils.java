package com.pelvara.oa.util;

public class TimeUtils {

    /** A server time as "yyyy-MM-dd HH:mm"; "" when there is none. */
    public static String formatTime(String time) {
        return ScreenTextUtils.formatDateTime(time);
    }
}
