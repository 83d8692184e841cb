package com.pelvara.oa.util;

public class DateUtil {

    /**
     * Midnight of January 1 of the year, in milliseconds.
     */
    public static long fromYear(int year) {
        return ScreenTextUtils.getYearStartMillis(year);
    }
}
