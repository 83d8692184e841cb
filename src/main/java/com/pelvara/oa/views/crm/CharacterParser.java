/*
 * Converts a string to pinyin one character at a time with pinyin4j, using a single shared format
 * set to lower case with no tone marks. A character that has no spelling is copied unchanged.
 * Callers reach the one instance through getInstance.
 */
package com.pelvara.oa.views.crm;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spells Chinese names in lower-case pinyin without tones, for filtering the CRM lists by
 * letters; other characters are kept as they are.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    /**
     * Configured once in the constructor and only read afterwards, by toPinyin.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    public String toPinyin(String text) {
        // Null input gives an empty string, so callers can compare or sort the result without
        // checking for null.
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] spellings = null;
            try {
                spellings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // When the format combination is rejected, spellings stays null and the character
                // itself is appended.
                e.printStackTrace();
            }
            // Only the first reading of a character with several readings is used. For "张A" the
            // result is "zhangA": "张" becomes "zhang", and "A" has no pinyin array, so it is kept
            // as it is.
            builder.append(spellings != null && spellings.length > 0 ? spellings[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
