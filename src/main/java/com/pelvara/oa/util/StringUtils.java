package com.pelvara.oa.util;

public class StringUtils {

    /**
     * The text in upper-case pinyin (see ContactKeyUtil).
     */
    public static String getPinyin(String text) {
        return DateUtils2.toPinyin(text);
    }
}
