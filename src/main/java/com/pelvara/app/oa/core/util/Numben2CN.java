/*
 * Turns a BigDecimal amount into an uppercase Chinese currency string. The amount is rounded to
 * whole fen, and digits are taken from the lowest up, each prefixed with its unit from UNIT_NAMES.
 * zeroflag collapses a run of zeros into one 零, and extra checks restore group units that were
 * skipped.
 */
package com.pelvara.app.oa.core.util;

import java.math.BigDecimal;

/**
 * 描述 数字转化中文行使
 */
public class Numben2CN {

    /** Digit Name */
    private static final String[] DIGIT_NAMES = new String[] { "零", "壹", "贰",
            "叁", "肆", "伍", "陆", "柒", "捌", "玖" };

    /** Unit Name */
    private static final String[] UNIT_NAMES = new String[] { "分", "角", "元",
            "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "兆",
            "拾", "佰", "仟" };

    public static String toChineseCurrency(BigDecimal currencyDigits) {

        StringBuilder ret = new StringBuilder();
        int sign = currencyDigits.signum();

        /* Zero */
        if (sign == 0) {
            return "零元整";
        }

        /* Round and Abs */
        currencyDigits = currencyDigits.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).abs();

        /* Unit Index */
        int unitindex = 0;
        boolean zeroflag = false;
        long p;
        long temp = currencyDigits.longValue();

        long cents = temp % 100L;

        // With no fen, both low digits are dropped and counting starts at 元. The set zeroflag
        // prevents a trailing 零, and 整 is appended at the end.
        if (cents <= 0) {//元
            zeroflag = true;
            unitindex = 2;
            temp /= 100L;
        }

        // Trace of 1005.50: temp is 10055, and the digits give 伍角, then 伍元, one 零 for two zeros,
        // then 壹仟, producing 壹仟零伍元伍角.
        if (cents > 0 && cents % 10L <= 0) {//角
            zeroflag = true;
            unitindex = 1;
            temp = temp / 10L;
        }

        /* Number of consecutive zero digits */
        int zerocount = 0;
        while (temp > 0L) {
            p = temp % 10L;
            if (p > 0) {
                /* Unit Value */
                if (unitindex == 9 && zerocount >= 3) {
                    ret.insert(0, UNIT_NAMES[6]);
                }

                if (unitindex == 13 && zerocount >= 3) {
                    ret.insert(0, UNIT_NAMES[10]);
                }

                zeroflag = false;
                zerocount = 0;
                ret.insert(0, UNIT_NAMES[unitindex]);
                ret.insert(0, DIGIT_NAMES[(int) p]);
            } else {
                zerocount++;
                if (!zeroflag) {
                    ret.insert(0, DIGIT_NAMES[(int) p]);
                }

                zeroflag = true;
                if (unitindex == 2) {
                    ret.insert(0, UNIT_NAMES[unitindex]);
                } else if ((unitindex - 2) % 4 == 0&&temp % 1000L > 0) {
                    ret.insert(0, UNIT_NAMES[unitindex]);
                }
            }
            temp /= 10L;
            unitindex++;
        }

        /* Sign */
        if (sign == -1) {
            ret.insert(0, "负");
        }

        if (cents <= 0) {
            ret.append("整");
        }


        return ret.toString();

    }
}
