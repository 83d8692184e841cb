/*
 * Formats dates for the report screens and builds the labels of the date filter options. Each
 * option family (year, week, day, month, quarter, hour, custom range) has one private builder that
 * takes how many periods to go back from now. Its public first…seventh methods call that builder
 * with fixed offsets. The month and quarter builders move the calendar they are given, so the
 * caller's calendar changes.
 */
package com.pelvara.oa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Dates of the report screens ("yyyy-MM-dd", "yyyy-MM", "yyyy年M月") and the labels of the date
 * filter options (the n-th option is n-1 periods back from now).
 */
public class DateFormatUtil {

    /**
     * Weekday names indexed from Sunday, matching Calendar.DAY_OF_WEEK minus one.
     */
    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * A new SimpleDateFormat in the default locale is made for each call, so no formatter instance
     * is shared between threads.
     */
    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Passes straight through to ScreenTextUtils.
     */
    public static String formatDate(String time) {
        return ScreenTextUtils.formatDate(time);
    }

    public static long parseDate(String date) throws ParseException {
        return ScreenTextUtils.parseDate(date);
    }

    /** Today, "yyyy年M月d日". */
    public static String getCurrentDate() {
        return format("yyyy年M月d日", new Date());
    }

    /** Today's day of the week. */
    public static String getCurrentWeek() {
        return getWeekOfDate(new Date());
    }

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives an index from
        // 0 to 6.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** This month, "yyyy-MM". */
    public static String getCurrentMonth() {
        return format("yyyy-MM", new Date());
    }

    /** This month, "yyyy年M月". */
    public static String getCurrentYearMonth() {
        return format("yyyy年M月", new Date());
    }

    /** Monday of this week, "yyyy-MM-dd". */
    public static String getWeekStart() {
        return format("yyyy-MM-dd", weekStart(0).getTime());
    }

    /** The week of the year, e.g. "第12周". */
    public static String getWeekLabel() {
        Calendar calendar = Calendar.getInstance();
        // Weeks are counted from Monday, the same as in weekStart.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        return "第" + calendar.get(Calendar.WEEK_OF_YEAR) + "周";
    }

    /** The first day of the calendar's month, "yyyy-MM-dd". */
    public static String getMonthStart(GregorianCalendar calendar) {
        // The passed calendar is changed in place and stays on day 1 after the call.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /** The last day of the calendar's month, "yyyy-MM-dd". */
    public static String getMonthEnd(GregorianCalendar calendar) {
        // getActualMaximum follows the month's real length, e.g. April gives 30. The passed
        // calendar is also changed in place.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return format("yyyy-MM-dd", calendar.getTime());
    }

    /**
     * Moves to the Monday of the current Monday-based week, then back weeksBack whole weeks. The
     * time of day is kept.
     */
    private static Calendar weekStart(int weeksBack) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.add(Calendar.WEEK_OF_YEAR, -weeksBack);
        return calendar;
    }

    /**
     * For example, back = 2 gives the year two before the current one, followed by 年.
     */
    private static String yearOption(int back) {
        return (Calendar.getInstance().get(Calendar.YEAR) - back) + "年";
    }

    private static String weekOption(int back) {
        Calendar start = weekStart(back);
        Calendar end = (Calendar) start.clone();
        // Adding six days to that Monday gives the Sunday that ends the same week.
        end.add(Calendar.DAY_OF_MONTH, 6);
        return format("M月d日", start.getTime()) + "-" + format("M月d日", end.getTime());
    }

    /**
     * With back = 0 the label is today's date.
     */
    private static String dayOption(int back) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -back);
        return format("M月d日", calendar.getTime());
    }

    private static String monthOption(GregorianCalendar calendar, int back) {
        // The offset is applied to the caller's calendar, so repeated calls on one calendar move
        // it further back each time.
        calendar.add(Calendar.MONTH, -back);
        return format("yyyy年M月", calendar.getTime());
    }

    private static String quarterOption(GregorianCalendar calendar, int back) {
        calendar.add(Calendar.MONTH, -3 * back);
        // MONTH counts from zero, so August (7) with back = 1 becomes May (4), and 4/3+1 gives the
        // second quarter. February with back = 1 becomes November of the year before, which gives
        // the fourth quarter.
        return calendar.get(Calendar.YEAR) + "年第" + (calendar.get(Calendar.MONTH) / 3 + 1) + "季度";
    }

    private static String hourOption(int back) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -back);
        // Both ends use the same hour, e.g. back = 1 at 14:35 gives "13:00-13:59".
        return format("HH:00", calendar.getTime()) + "-" + format("HH:59", calendar.getTime());
    }

    /** The last 7, 30, 90 and 365 days. */
    private static String customOption(int days) {
        Calendar calendar = Calendar.getInstance();
        // Going back days-1 keeps today in the range, so 7 covers six earlier days plus today.
        calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
        return format("M月d日", calendar.getTime()) + "-" + format("M月d日", new Date());
    }

    /**
     * Year labels, from the current year back to three years earlier.
     */
    public static String firstYearOption() { return yearOption(0); }
    public static String secondYearOption() { return yearOption(1); }
    public static String thirdYearOption() { return yearOption(2); }
    public static String fourthYearOption() { return yearOption(3); }

    /**
     * Week ranges from this week back to six weeks earlier.
     */
    public static String firstWeekOption() { return weekOption(0); }
    public static String secondWeekOption() { return weekOption(1); }
    public static String thirdWeekOption() { return weekOption(2); }
    public static String fourthWeekOption() { return weekOption(3); }
    public static String fifthWeekOption() { return weekOption(4); }
    public static String sixthWeekOption() { return weekOption(5); }
    public static String seventhWeekOption() { return weekOption(6); }

    /**
     * Single days from today back to six days earlier.
     */
    public static String firstDayOption() { return dayOption(0); }
    public static String secondDayOption() { return dayOption(1); }
    public static String thirdDayOption() { return dayOption(2); }
    public static String fourthDayOption() { return dayOption(3); }
    public static String fifthDayOption() { return dayOption(4); }
    public static String sixthDayOption() { return dayOption(5); }
    public static String seventhDayOption() { return dayOption(6); }

    /**
     * Month labels counting the calendar's own month as offset 0.
     */
    public static String firstMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 0); }
    public static String secondMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 1); }
    public static String thirdMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 2); }
    public static String fourthMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 3); }

    /** Last month and the three before it. */
    public static String firstLastMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 1); }
    public static String secondLastMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 2); }
    public static String thirdLastMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 3); }
    public static String fourthLastMonthOption(GregorianCalendar calendar) { return monthOption(calendar, 4); }

    /**
     * Quarter labels going back from the calendar's quarter. Each call moves the caller's
     * calendar.
     */
    public static String firstQuarterOption(GregorianCalendar calendar) { return quarterOption(calendar, 0); }
    public static String secondQuarterOption(GregorianCalendar calendar) { return quarterOption(calendar, 1); }
    public static String thirdQuarterOption(GregorianCalendar calendar) { return quarterOption(calendar, 2); }
    public static String fourthQuarterOption(GregorianCalendar calendar) { return quarterOption(calendar, 3); }

    /**
     * Hour slots from the current hour back to six hours earlier.
     */
    public static String firstHourOption() { return hourOption(0); }
    public static String secondHourOption() { return hourOption(1); }
    public static String thirdHourOption() { return hourOption(2); }
    public static String fourthHourOption() { return hourOption(3); }
    public static String fifthHourOption() { return hourOption(4); }
    public static String sixthHourOption() { return hourOption(5); }
    public static String seventhHourOption() { return hourOption(6); }

    /**
     * The custom ranges, all ending today.
     */
    public static String firstCustomOption() { return customOption(7); }
    public static String secondCustomOption() { return customOption(30); }
    public static String thirdCustomOption() { return customOption(90); }
    public static String fourthCustomOption() { return customOption(365); }
}
