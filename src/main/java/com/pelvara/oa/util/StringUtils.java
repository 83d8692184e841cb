package com.pelvara.oa.util;

public class StringUtils {

    /**
     * The text in upper-case pinyin (see ContactKeyUtil).
     */
    public static String getPinyin(String text) {
        return ScreenTextUtils.toPinyin(text);
    }
}
