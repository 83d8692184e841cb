/*
 * Checks the StringUtils helpers for lenient number parsing, money and two-decimal formatting,
 * joining, and colouring each occurrence of a keyword.
 */
package com.pelvara.lib.sdk.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Arrays;

/**
 * The text rules that the login's code checks, the money and work-hour figures and the highlighted
 * hints rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    @Test
    public void numbersReadFromServerText() {
        // " 12.7 " is trimmed and cut to 12. Null, empty and non-numeric text all give 0, and
        // "null" gives 0.0.
        assertEquals("10080 12 0 0 0 1700000000000 2.5 0.0", StringUtils.toInt("10080") + " " + StringUtils.toInt(" 12.7 ")
                + " " + StringUtils.toInt(null) + " " + StringUtils.toInt("") + " " + StringUtils.toInt("abc") + " "
                + StringUtils.toLong("1700000000000") + " " + StringUtils.toDouble("2.5") + " " + StringUtils.toDouble("null"));
    }

    @Test
    public void moneyAndHourFigures() {
        // Expects 1.01 although the double 1.005 lies just below 1.005, so the rounding must work
        // from its decimal text. 0.1+0.2-0.2 is 0.10000000000000003 and shows as 0.10. Unparseable
        // money becomes 0.00, and join uses bare commas.
        assertEquals("1,234.50|0.00|￥1,234,567.00|1.01|2.00|0.10|a,b,3",
                StringUtils.formatMoney("1234.5") + "|" + StringUtils.formatMoney("abc") + "|"
                        + StringUtils.formatMoney(new BigDecimal("1234567"), true) + "|" + StringUtils.keepTwoDecimalPlaces(1.005)
                        + "|" + StringUtils.keepTwoDecimalPlaces("2") + "|" + StringUtils.keepTwoDecimalPlaces(0.1 + 0.2 - 0.2)
                        + "|" + StringUtils.join(Arrays.asList("a", "b", 3)));
    }

    @Test
    public void theKeywordIsColouredWhereverItStands() {
        SpannableStringBuilder text = StringUtils.highlight(0xff2196f3, "你加入的2家公司将使用新账号, 2家公司", "2家公司");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        // The keyword starts at index 4 and again at 16, after "将使用新账号, " (six characters, a comma
        // and a space), and each four-character match gets its own span.
        assertEquals("4-8 16-20", text.getSpanStart(spans[0]) + "-" + text.getSpanEnd(spans[0]) + " "
                + text.getSpanStart(spans[1]) + "-" + text.getSpanEnd(spans[1]));
        // An empty keyword adds no span at all.
        assertEquals(0, StringUtils.highlight(1, "abc", "").getSpans(0, 3, Object.class).length);
    }
}
