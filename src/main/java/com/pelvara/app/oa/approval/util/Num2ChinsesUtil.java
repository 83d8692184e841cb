/*
 * Spells an integer in Chinese numerals by walking its decimal digits from left to right, writing
 * each digit followed by its place unit.
 */
package com.pelvara.app.oa.approval.util;

/**
 * 数字转中文数字, 如 3 为 "三", 12 为 "十二", 105 为 "一百零五"
 */
public class Num2ChinsesUtil {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * 支持 0 到 9999, 超出范围时返回阿拉伯数字
     */
    public static String toChinese(int number) {
        // Only four place units exist, so negatives and numbers above 9999 fall back to plain
        // Arabic digits.
        if (number < 0 || number > 9999) {
            return String.valueOf(number);
        }
        if (number == 0) {
            return DIGITS[0];
        }
        StringBuilder builder = new StringBuilder();
        String text = String.valueOf(number);
        int length = text.length();
        boolean pendingZero = false;
        for (int i = 0; i < length; i++) {
            int digit = text.charAt(i) - '0';
            int unit = length - 1 - i;
            if (digit == 0) {
                // A zero only leaves a pending zero once something was written, and more zeros
                // keep it set, so 1001 gives 一千零一 with a single zero, while trailing zeros as in
                // 1000 add nothing.
                pendingZero = builder.length() > 0;
                continue;
            }
            if (pendingZero) {
                builder.append(DIGITS[0]);
                pendingZero = false;
            }
            // 十几 读作 "十X" 而不是 "一十X"
            if (!(digit == 1 && unit == 1 && i == 0)) {
                // The digit is dropped only for a leading 1 in the tens place, so 12 gives 十二 but
                // 112 still gives 一百一十二.
                builder.append(DIGITS[digit]);
            }
            builder.append(UNITS[unit]);
        }
        return builder.toString();
    }
}
