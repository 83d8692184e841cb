package com.pelvara.lib.sdk.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Null-safe text and number helpers. The to* conversions never throw: null or text that is no
 * number gives 0.
 */
public class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /**
     * Labels of the schedule reminder offsets in milliseconds, filled by WorkUtils.initRemindLabels.
     */
    public static Map<Long, String> remindLabels;

    private static long lastClickTime;

    public interface KeywordOnClickCallback {
        void onKeywordClick();
    }

    /**
     * "12" and 12L give 12; "12.7" gives 12; null, "" and "abc" give 0.
     */
    public static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? null : value.toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return (long) toDouble(text);
        }
    }

    public static int toInt(Object value) {
        return (int) toLong(value);
    }

    public static double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        String text = value == null ? null : value.toString().trim();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(Object value) {
        return (float) toDouble(value);
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * Rounds half up to two places: 1.005 gives "1.01", 2 gives "2.00".
     */
    public static String keepTwoDecimalPlaces(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static String keepTwoDecimalPlaces(String value) {
        return keepTwoDecimalPlaces(toDouble(value));
    }

    /**
     * Groups thousands with two decimals: "1234.5" gives "1,234.50". Text that is no number gives
     * "0.00".
     */
    public static String formatMoney(Object value) {
        return formatMoney(new BigDecimal(String.valueOf(toDouble(value))), false);
    }

    /**
     * As formatMoney(Object); withSymbol prefixes the yuan sign, e.g. "￥1,234.50".
     */
    public static String formatMoney(BigDecimal value, boolean withSymbol) {
        String text = new DecimalFormat("#,##0.00").format(value == null ? BigDecimal.ZERO : value);
        return withSymbol ? "\uffe5" + text : text;
    }

    /**
     * A distance in kilometres as whole metres: "0.456" gives "456".
     */
    public static String formatMeters(String km) {
        return String.valueOf(Math.round(toDouble(km) * 1000));
    }

    /**
     * A voice message length in seconds, rounded, with a seconds mark: "4.6" gives "5\"".
     */
    public static String formatDuration(String seconds) {
        return Math.round(toFloat(seconds)) + "\"";
    }

    public static boolean isEmail(CharSequence text) {
        return text != null && EMAIL.matcher(text.toString().trim()).matches();
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[0-9]+");
    }

    public static boolean isLetters(String text) {
        return !TextUtils.isEmpty(text) && text.matches("[A-Za-z]+");
    }

    /**
     * Case-insensitive; false when either side is null.
     */
    public static boolean contains(String text, String part) {
        return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
    }

    public static String join(Collection<?> items) {
        return join(items, ",");
    }

    /**
     * Joins with the separator, skipping nothing: [1, 2] gives "1,2"; null or empty gives "".
     */
    public static String join(Collection<?> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    /**
     * Colors text[start, end).
     */
    public static SpannableStringBuilder highlight(int color, String text, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(nullToEmpty(text));
        if (start >= 0 && start <= end && end <= builder.length()) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Colors every occurrence of the keyword.
     */
    public static SpannableStringBuilder highlight(int color, String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(nullToEmpty(text));
        for (int start : indexesOf(text, keyword)) {
            builder.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Colors every occurrence of the keyword and makes it clickable; the TextView needs
     * LinkMovementMethod for the clicks.
     */
    public static SpannableStringBuilder highlightClickable(final int color, String text, String keyword,
                                                            final KeywordOnClickCallback callback) {
        SpannableStringBuilder builder = new SpannableStringBuilder(nullToEmpty(text));
        for (int start : indexesOf(text, keyword)) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (callback != null) {
                        callback.onKeywordClick();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static int[] indexesOf(String text, String keyword) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return new int[0];
        }
        int count = 0;
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            count++;
        }
        int[] indexes = new int[count];
        count = 0;
        for (int i = text.indexOf(keyword); i >= 0; i = text.indexOf(keyword, i + keyword.length())) {
            indexes[count++] = i;
        }
        return indexes;
    }

    /**
     * False when called again within 500 ms of the last call that returned true, to drop double
     * taps.
     */
    public static synchronized boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500) {
            return false;
        }
        lastClickTime = now;
        return true;
    }

    /**
     * Midnight of a "yyyy-MM-dd" or "yyyy年M月d日" date in the device time zone, in milliseconds.
     */
    public static long parseDate(String date) throws ParseException {
        return new SimpleDateFormat(date.contains("年") ? "yyyy年M月d日" : "yyyy-MM-dd", Locale.getDefault()).parse(date).getTime();
    }

    /**
     * The first day of a "yyyy-MM" or "yyyy年M月" month in the device time zone, in milliseconds.
     */
    public static long parseMonth(String month) throws ParseException {
        return new SimpleDateFormat(month.contains("年") ? "yyyy年M月" : "yyyy-MM", Locale.getDefault()).parse(month).getTime();
    }

    /**
     * UTF-8 form encoding, e.g. "a b@c" gives "a+b%40c"; null gives "".
     */
    public static String urlEncode(String text) {
        try {
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Text for Html.fromHtml: null gives "" and line breaks become &lt;br/&gt;; markup is kept.
     */
    public static String toHtmlText(String text) {
        return text == null ? "" : text.replace("\n", "<br/>");
    }

    public static <T> ArrayList<T> toArrayList(Collection<T> items) {
        return items == null ? new ArrayList<T>() : new ArrayList<>(items);
    }
}
