package com.pelvara.oa.util;

public class DateUtils {

    /**
     * The number the text holds, 0 when it holds none.
     */
    public static int parseInt(String text) {
        return DateUtils2.parseInt(text);
    }
}
