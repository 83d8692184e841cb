/*
 * Converts between server times, held as milliseconds in text, and display strings, parses dates
 * and numbers with fallbacks, builds colored spans for names and @-mentions, and checks passwords.
 * Every method is static and keeps no state; many public names are aliases that forward to one
 * implementation, such as formatDisplayTime to formatTime. Text-to-number helpers return a
 * fallback (0, -1 or the input) instead of throwing, while the parseX date methods let
 * ParseException reach the caller. Mention highlighting finds names through the user, organization
 * and group models and then the fetched-contact cache, first match winning.
 */
package com.pelvara.oa.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.pelvara.oa.AppEnvironment;
import com.pelvara.oa.R;
import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.EmptyContactModel;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text helpers of the screens: server times (milliseconds as text) for display, date parsing,
 * number parsing, highlighting of names and @-mentions, and password rules.
 */
public class ScreenTextUtils {

    /**
     * Inclusive bounds checked by checkPassword: a length of 6 or 20 passes, 5 or 21 fails.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final int MAX_PASSWORD_LENGTH = 20;

    /**
     * A new formatter is built on every call, so no SimpleDateFormat instance, which holds mutable
     * state, is shared between threads; patterns use the device's default locale and time zone.
     */
    private static String pattern(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * ParseException from text that does not match goes to the caller; SimpleDateFormat is lenient
     * by default, so an out-of-range field such as month 13 rolls over into the next year instead
     * of failing.
     */
    private static long parse(String pattern, String text) throws ParseException {
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text).getTime();
    }

    /**
     * The milliseconds a server time holds, or -1.
     */
    private static long millis(String time) {
        // Any negative result, whether from empty text, text that is not a whole number, or a
        // negative number, is the signal callers treat as no time.
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        try {
            return Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "yyyy-MM-dd"; text that holds no time is returned as it is. */
    public static String formatDate(String time) {
        long millis = millis(time);
        // For example "abc" comes back as "abc" and null as "", while a millisecond count is shown
        // as a date in the device's zone.
        return millis < 0 ? (time == null ? "" : time) : pattern("yyyy-MM-dd", millis);
    }

    public static String formatDateForDisplay(String time) {
        return formatDate(time);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatDateTime(String time) {
        long millis = millis(time);
        return millis < 0 ? (time == null ? "" : time) : pattern("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatTimestamp(String time) {
        return formatDateTime(time);
    }

    /**
     * A list time: "HH:mm" today, "M月d日 HH:mm" this year, "yyyy年M月d日" before.
     */
    public static String formatTime(String time) {
        long millis = millis(time);
        if (millis < 0) {
            return time == null ? "" : time;
        }
        // Both calendars use the default zone; the year is compared first because DAY_OF_YEAR
        // alone would match the same day of another year.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return pattern("yyyy年M月d日", millis);
        }
        // Any other day of the same year, earlier or later, gets the month-day form; a later time
        // on today's date still shows only HH:mm.
        if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            return pattern("M月d日 HH:mm", millis);
        }
        return pattern("HH:mm", millis);
    }

    public static String formatDisplayTime(String time) {
        return formatTime(time);
    }

    public static String format(String time) {
        return formatTime(time);
    }

    /** "yyyy年M月d日". */
    public static String format(long millis) {
        return pattern("yyyy年M月d日", millis);
    }

    /** "MM-dd" of a server time. */
    public static String toMonthDay(String time) {
        long millis = millis(time);
        // Unlike formatDate, a missing or unreadable time shows "-" rather than the raw text.
        return millis < 0 ? "-" : pattern("MM-dd", millis);
    }

    /** "3" gives "3月". */
    public static String formatMonth(String month) {
        // Unparsable text gives 0, so "abc" becomes "0月" and " 7 " becomes "7月".
        return parseInt(month) + "月";
    }

    /** Seconds of a voice message, e.g. "12"". */
    public static String formatDuration(String duration) {
        // Math.round on a float yields an int, so "12.6" gives 13" and empty or invalid text gives
        // 0".
        return Math.round(parseDuration(duration)) + "\"";
    }

    public static float parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        try {
            return Float.parseFloat(duration.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String formatAmount(BigDecimal amount) {
        return AmountUtils.formatAmount(amount);
    }

    public static String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        }
        try {
            // The text is trimmed before parsing, but on failure the untrimmed original is
            // returned as it was stored.
            return AmountUtils.formatAmount(new BigDecimal(amount.trim()));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /** Midnight of January 1 of the year, in milliseconds. */
    public static long getYearStartMillis(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field first; without it the hour, minute, second and millisecond of
        // the current moment would remain and the result would not be midnight. The zone is the
        // device default.
        calendar.clear();
        calendar.set(year, Calendar.JANUARY, 1);
        return calendar.getTimeInMillis();
    }

    public static long getYearStartTime(int year) {
        return getYearStartMillis(year);
    }

    public static long formatYear(int year) {
        return getYearStartMillis(year);
    }

    /** "yyyy-MM-dd". */
    public static long parseDate(String date) throws ParseException {
        return parse("yyyy-MM-dd", date);
    }

    public static long parseBirthday(String date) throws ParseException {
        return parseDate(date);
    }

    public static long parseEntryDate(String date) throws ParseException {
        return parseDate(date);
    }

    /** "yyyy-MM". */
    public static long parseMonth(String month) throws ParseException {
        return parse("yyyy-MM", month);
    }

    /** "yyyy年M月d日". */
    public static long parseDay(String day) throws ParseException {
        return parse("yyyy年M月d日", day);
    }

    /** "yyyy年M月". */
    public static long parseYearMonth(String month) throws ParseException {
        return parse("yyyy年M月", month);
    }

    /** The number the text holds, 0 when it holds none. */
    public static int parseInt(String text) {
        // Values outside the int range also throw NumberFormatException, so "3000000000" gives 0,
        // as do decimals like "1.5".
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    public static long toLong(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // Same fallbacks as parseInt, over the long range.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /** The text without leading and trailing blanks; null gives "". */
    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    public static boolean isChinese(char c) {
        // Only these three blocks count, so ideographs of the other extension blocks and CJK
        // punctuation give false.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /** The text in upper-case pinyin; the first letter groups phone contacts. */
    public static String toPinyin(String text) {
        String key = ContactKeyUtil.getSortKey(text);
        // A leading "#" of the sort key is dropped, so a key "#ABC" yields "ABC"; any other key is
        // returned whole.
        return key.startsWith("#") ? key.substring(1) : key;
    }

    /** The download url of an uploaded file. */
    public static String getFileUrl(String fileId) {
        // The id is appended as given, with no encoding, after the server url and "files/".
        return AppEnvironment.getServerUrl() + "files/" + fileId;
    }

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label; the text replaces whatever the clipboard held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * 0 when the password is acceptable (6 to 20 characters, letters and digits only), otherwise
     * the id of the message to show.
     */
    public static int checkPassword(String password) {
        // Length is checked before characters, so the 3-character "a_b" reports the length
        // message, not the format one.
        if (password == null || password.length() < MIN_PASSWORD_LENGTH || password.length() > MAX_PASSWORD_LENGTH) {
            return R.string.password_length_error;
        }
        // matches() needs the whole string to fit, so "abc123" passes while "abc 123" or non-ASCII
        // letters fail.
        if (!password.matches("[A-Za-z0-9]+")) {
            return R.string.password_format_error;
        }
        return 0;
    }

    public static int validatePassword(String password) {
        return checkPassword(password);
    }

    /** The text with start..end in the color. */
    public static SpannableStringBuilder highlight(int color, String text, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Empty or out-of-range spans are skipped rather than handed to setSpan, which would
        // throw; e.g. start 2 and end 2 return the text uncolored.
        if (start >= 0 && end <= text.length() && start < end) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static SpannableStringBuilder buildColorSpan(int color, String text, int start, int end) {
        return highlight(color, text, start, end);
    }

    public static SpannableStringBuilder highlightAtUsers(Context context, int color, String text,
                                                          ArrayList<String> atUsers, ArrayList<String> atGroups) {
        return highlightAtUsers(context, color, new SpannableStringBuilder(text == null ? "" : text), atUsers, atGroups);
    }

    /**
     * Colors every "@name" of the mentioned people and departments.
     */
    public static SpannableStringBuilder highlightAtUsers(Context context, int color, SpannableStringBuilder text,
                                                          ArrayList<String> atUsers, ArrayList<String> atGroups) {
        // People are looked up before departments, but all names go into one list and each is
        // searched for on its own.
        List<String> names = new ArrayList<String>();
        if (atUsers != null) {
            for (String id : atUsers) {
                String name = nameOf(context, id);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        if (atGroups != null) {
            for (String id : atGroups) {
                String name = nameOf(context, id);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        }
        // Searching a String snapshot while adding spans to the builder works because setSpan only
        // adds styling and leaves the characters and their offsets unchanged.
        String plain = text.toString();
        for (String name : names) {
            String mention = "@" + name;
            int from = 0;
            int at;
            while ((at = plain.indexOf(mention, from)) >= 0) {
                text.setSpan(new ForegroundColorSpan(color), at, at + mention.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Continuing after the match colors every repeated mention: in "@Li hi @Li" both
                // occurrences get their own span.
                from = at + mention.length();
            }
        }
        return text;
    }

    /**
     * Fills the text's "%1$s" with the names of the mentioned people, joined by "、", and colors
     * them.
     */
    public static SpannableStringBuilder highlightValidAt(Context context, int color, String text, ArrayList<String> ids) {
        StringBuilder names = new StringBuilder();
        // Ids whose name is not found are skipped and leave no extra separator: ids A, B, C with B
        // unknown give "nameA、nameC".
        for (String id : ids) {
            String name = nameOf(context, id);
            if (!TextUtils.isEmpty(name)) {
                if (names.length() > 0) {
                    names.append("、");
                }
                names.append(name);
            }
        }
        // The offset is taken in the original text; replace substitutes left to right, so the
        // names start at that same offset in the filled text, e.g. "%1$s 已读" with "Li、Wu" colors 0
        // to 5. Only the first placeholder is colored, and with none the text comes back
        // uncolored.
        int start = text.indexOf("%1$s");
        String filled = text.replace("%1$s", names);
        return start < 0 ? new SpannableStringBuilder(filled) : highlight(color, filled, start, start + names.length());
    }

    /**
     * The name of a person, department or group by id, or null.
     */
    private static String nameOf(Context context, String id) {
        // Lookup order sets precedence: an id found as a user is never checked against
        // organizations, groups or fetched contacts.
        User user = UserModel.getInstance(context).queryUserByUserId(id);
        if (user != null) {
            return user.getFullname();
        }
        Organization organization = OrganizationModel.getInstance(context).queryOrganization(id);
        if (organization != null) {
            return organization.getFullname();
        }
        Groups group = GroupModel.getInstance(context).queryById(id);
        if (group != null) {
            return group.getFullname();
        }
        EmptyContactModel contact = EmptyContactModel.find(id);
        return contact != null ? contact.getFullname() : null;
    }

    /** The fetched basic info of someone outside the local contacts, or null. */
    public static EmptyContactModel getEmptyContactById(Context context, String id) {
        return EmptyContactModel.find(id);
    }

    public static EmptyContactModel resolveId(Context context, String id) {
        return EmptyContactModel.find(id);
    }
}
