/*
 * Builds the sort key of a name one character at a time. A Chinese character becomes its first
 * pinyin reading, upper case and without tone. Any other character is upper-cased. A "#" is put in
 * front when the result does not start with A–Z, and the four other public methods return the same
 * key.
 */
package com.pelvara.oa.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort keys of contact names: the name spelled in upper-case pinyin, so that lists sort and
 * group by its first letter. A name that does not start with a letter gets "#" in front.
 */
public class ContactKeyUtil {

    /**
     * One shared format object, set up once in the static block below and only read afterwards.
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static String getSortKey(String name) {
        if (name == null) {
            name = "";
        }
        StringBuilder key = new StringBuilder();
        // The name is trimmed first, and the readings are joined with no separator, e.g. 中国 gives
        // ZHONGGUO.
        for (char c : name.trim().toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns every reading of a character that has more than one, or null for a
                // character with no pinyin.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A format error is handled like a character with no pinyin.
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                key.append(pinyin[0]);
            } else {
                key.append(Character.toUpperCase(c));
            }
        }
        // An empty name gives "#", and "3M" gives "#3M". A lower-case start such as "abc" is
        // already upper-cased to "ABC" and gets no "#".
        if (key.length() == 0 || key.charAt(0) < 'A' || key.charAt(0) > 'Z') {
            key.insert(0, '#');
        }
        return key.toString();
    }

    public static String getKey(String name) {
        return getSortKey(name);
    }

    public static String toKey(String name) {
        return getSortKey(name);
    }

    public static String buildKey(String name) {
        return getSortKey(name);
    }

    public static String toSortKey(String name) {
        return getSortKey(name);
    }
}
