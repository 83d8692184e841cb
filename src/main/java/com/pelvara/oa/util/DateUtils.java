package com.pelvara.oa.util;

public class DateUtils {

    /**
     * The number the text holds, 0 when it holds none.
     */
    public static int parseInt(String text) {
        return ScreenTextUtils.parseInt(text);
    }

    /** "yyyy-MM-dd" of a time in ms (as text); see ScreenTextUtils.formatDate. */
    public static String formatDate(String time) {
        return ScreenTextUtils.formatDate(time);
    }
}
