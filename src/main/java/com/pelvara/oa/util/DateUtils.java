package com.pelvara.oa.util;

public class DateUtils {

    /**
     * The number the text holds, 0 when it holds none.
     */
    public static int parseInt(String text) {
        return DateUtils2.parseInt(text);
    }

    /** "yyyy-MM-dd" of a time in ms (as text); see DateUtils2.formatDate. */
    public static String formatDate(String time) {
        return DateUtils2.formatDate(time);
    }
}
