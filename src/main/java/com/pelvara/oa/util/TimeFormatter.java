package com.pelvara.oa.util;

public class TimeFormatter {

    /** A server time as "yyyy-MM-dd HH:mm"; "" when there is none. */
    public static String format(String time) {
        return ScreenTextUtils.formatDateTime(time);
    }
}
