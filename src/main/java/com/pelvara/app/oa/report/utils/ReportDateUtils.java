/*
 * Builds date labels and epoch-millisecond boundaries for reports. The week-based helpers move a
 * calendar to the Monday of its week via getMondayOffset and shift it by whole weeks using the
 * shared weekOffset. The day- and month-based helpers step back from the current time with
 * Calendar.add. Labels use SimpleDateFormat in the default time zone, and several end-of-week
 * labels drop the year when isSameYearAsNow matches it. The millisecond helpers truncate to a
 * whole UTC day and then subtract a fixed amount, and methods taking a GregorianCalendar move that
 * calendar in place, so reusing one instance shifts it again on each call.
 */
package com.pelvara.app.oa.report.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ReportDateUtils {
    /**
     * Number of weeks added to every week-based calculation. At 0, offsets are relative to the
     * week that holds the given date, and the -1, -2 and -3 in the expressions below reach back
     * one, two and three weeks. No shown code changes it.
     */
    private static int weekOffset = 0;//默认本周

    /**
     * 根据星期几计算一周间的日期
     */
    public static String formatLastWeekEnd(GregorianCalendar gc) {
        // Monday offset plus one week back plus 6 lands on the previous week's Sunday: on a
        // Wednesday, -2 + (0 - 1) * 7 + 6 = -3 days. This add moves the caller's calendar.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 1) * 7 + 6);
        Date d = gc.getTime();
        DateFormat df;
        // A date in the current year gets the short month-day label; a date in another year, such
        // as one just before New Year seen in January, keeps the full year.
        if (isSameYearAsNow(d)) {
            df = new SimpleDateFormat("M月d日");
        } else {
            df = new SimpleDateFormat("yyyy年M月d日");
        }
        return df.format(d);
    }


    public static String formatWeekStartTwoWeeksAgo(GregorianCalendar gc) {
        // Monday two weeks back: on a Wednesday, -2 + (0 - 2) * 7 = -16 days.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 2) * 7);
        Date d = gc.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(d);
    }

    public static String formatWeekEndTwoWeeksAgo(GregorianCalendar gc) {
        // The start offset plus 6 gives that week's Sunday: on a Wednesday, -2 - 14 + 6 = -10
        // days.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 2) * 7 + 6);
        Date d = gc.getTime();
        DateFormat df;
        if (isSameYearAsNow(d)) {
            df = new SimpleDateFormat("M月d日");
        } else {
            df = new SimpleDateFormat("yyyy年M月d日");
        }
        return df.format(d);
    }

    public static String formatWeekStartThreeWeeksAgo(GregorianCalendar gc) {
        // Monday three weeks back: on a Sunday, -6 + (0 - 3) * 7 = -27 days.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 3) * 7);
        Date d = gc.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(d);
    }

    public static String formatWeekEndThreeWeeksAgo(GregorianCalendar gc) {
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 3) * 7 + 6);
        Date d = gc.getTime();
        DateFormat df;
        if (isSameYearAsNow(d)) {
            df = new SimpleDateFormat("M月d日");
        } else {
            df = new SimpleDateFormat("yyyy年M月d日");
        }
        return df.format(d);
    }

    public static Long getWeekEndMillisThreeWeeksAgo(GregorianCalendar gc) {
        // Reaches the same Sunday three weeks back as formatWeekEndThreeWeeksAgo before converting
        // to milliseconds.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 3) * 7 + 6);
        Date d = gc.getTime();
        long millis = d.getTime();
        // The modulo by 86,400,000 drops the time past the last UTC midnight before the fixed
        // subtraction. 8 * 24 * 60 * 60 * 1000 is 691,200,000, which still fits in int.
        return millis - (millis % (24 * 3600 * 1000)) - 8 * 24 * 60 * 60 * 1000;
    }

    /**
     * 返回上周一
     */
    public static String formatWeekStartLastWeek(GregorianCalendar gc) {
        // Monday of the previous week: a Wednesday gives -2 - 7 = -9 days.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + (weekOffset - 1) * 7);
        Date d = gc.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(d);
    }

    public static String formatWeekEndThisWeek(GregorianCalendar gc) {
        // Sunday closing the calendar's own week while weekOffset is 0: a Wednesday gives -2 + 6 =
        // +4 days, and a Sunday gives -6 + 6 = 0.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc) + weekOffset * 7 + 6);
        Date d = gc.getTime();
        DateFormat df;
        if (isSameYearAsNow(d)) {
            df = new SimpleDateFormat("M月d日");
        } else {
            df = new SimpleDateFormat("yyyy年M月d日");
        }
        return df.format(d);
    }


    /**
     * 根据星期几计算某一周的某一天
     */
    public static String formatLastWeekEnd(Date date) {
        int mondayPlus = getMondayOffset(date);
        // A fresh calendar is used, so the caller's Date is not changed.
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.setTime(date);
        // Unlike the GregorianCalendar overload, no week is subtracted here, so at offset 0 this
        // reaches the Sunday of the date's own week.
        currentDate.add(Calendar.DAY_OF_MONTH, mondayPlus + weekOffset * 7 + 6);
        Date monday = currentDate.getTime();

        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(monday);
    }

    /**
     * 根据星期几计算某一周的某一天
     */
    public static String formatWeekStart(Date date) {
        int mondayPlus = getMondayOffset(date);
        GregorianCalendar currentDate = new GregorianCalendar();
        currentDate.setTime(date);
        // Only the Monday offset is applied, so weekOffset does not affect this result.
        currentDate.add(Calendar.DAY_OF_MONTH, mondayPlus);
        Date monday = currentDate.getTime();

        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(monday);
    }

    public static String formatMonday(GregorianCalendar gc) {
        // Same Monday as formatWeekStart, but the caller's calendar is moved in place.
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc));
        Date d = gc.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(d);
    }

    /**
     * 计算当前周时间戳
     */
    public static Long getMondayMillis(GregorianCalendar gc) {
        gc.add(Calendar.DAY_OF_MONTH, getMondayOffset(gc));
        Date d = gc.getTime();
        long millis = d.getTime();
        // Truncating to a multiple of 86,400,000 gives UTC midnight, and subtracting 8 hours gives
        // 00:00 UTC+8 on that UTC date.
        return millis - (millis % (24 * 3600 * 1000)) - 8 * 60 * 60 * 1000;
    }

    /**
     * 返回给定日期是周几的中文名称
     */
    public static String getWeekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), the index getChineseWeekdayName
        // expects.
        int dayIndex = calendar.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayIndex);
    }


    /**
     * 根据当前日期获得所在周的星期一的偏移量
     */
    private static int getMondayOffset(GregorianCalendar gc) {
        // Calendar numbers Sunday 1 and Monday 2, so 2 - dayOfWeek steps back to Monday: Wednesday
        // (4) gives -2 and Monday gives 0. Sunday counts as the last day of its week and gets -6
        // rather than +1.
        int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {//周日
            return -6;
        } else {
            return 2 - dayOfWeek;
        }
    }

    private static int getMondayOffset(Date date) {
        // Same rule as the calendar overload, read through a new calendar so the Date argument is
        // left as is.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        int dayOfWeek = gc.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == 1) {//周日
            return -6;
        } else {
            return 2 - dayOfWeek;
        }
    }

    /**
     * 判断日期与当前时间是否同一年
     */
    public static boolean isSameYearAsNow(Object date) {
        // format(Object) accepts a Date or a Number, so both the autoboxed current millis and a
        // Date argument are read as instants. The years are compared as strings in the default
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy");
        String dateYear = df.format(System.currentTimeMillis());
        String paramDateYear = df.format(date);
        return dateYear.equals(paramDateYear);
    }

    public static String formatToday() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Adding zero days leaves the instant unchanged, so the label is today's date.
        cal.add(Calendar.DAY_OF_MONTH, 0);//today
        Date yesterday = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(yesterday);
    }

    /**
     * 计算今天开始的时间戳(默认东八区 北京时间)
     */
    public static long getTodayStartMillis() {
        long millis = System.currentTimeMillis();
        // Example: at 10:00 UTC+8 the UTC time is 02:00 the same day. Truncation gives 00:00 UTC,
        // which is 08:00 UTC+8, and subtracting 8 hours gives that day's 00:00 UTC+8.
        return millis - (millis % (24 * 3600 * 1000)) - 8 * 60 * 60 * 1000;
    }

    public static String formatCurrentMonth() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // A zero-month add keeps the current month.
        cal.add(Calendar.MONTH, 0);//month
        Date yesterday = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月");
        return df.format(yesterday);
    }

    public static Long getMonthStartMillis() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.MONTH, 0);
        // Moves to the first day of the current month but keeps the current time of day, which the
        // truncation below removes.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date theFirstDayOfMonth = cal.getTime();
        long millis = theFirstDayOfMonth.getTime();
        return millis - (millis % (24 * 3600 * 1000)) - 8 * 24 * 60 * 60 * 1000;
    }

    public static String getTodayWeekday() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, 0);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String formatYesterday() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -1);//yesterday
        Date yesterday = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(yesterday);
    }

    public static String formatLastMonth() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.MONTH, -1);//last month
        // The day is reset after the month step, and the label shows only year and month, so the
        // day of the month does not change the result.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date lastMonth = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月");
        return df.format(lastMonth);
    }

    public static String getYesterdayWeekday() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -1);//yesterday
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String formatTwoDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -2);//two days ago
        Date twoDaysAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(twoDaysAgo);
    }

    public static String getWeekdayTwoDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -2);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String formatTwoMonthsAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // add rolls the year when needed: in February this gives December of the previous year.
        cal.add(Calendar.MONTH, -2);//two month ago
        Date twoMonthsAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月");
        return df.format(twoMonthsAgo);
    }


    /**
     * Each step-back date helper pairs with a weekday helper below that applies the same negative
     * day offset to the current time.
     */
    public static String getDateThreeDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -3);//three days ago
        Date threeDaysAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(threeDaysAgo);
    }

    public static String getWeekdayThreeDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -3);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String getDateFourDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -4);//four days ago
        Date threeDaysAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(threeDaysAgo);
    }

    public static String getWeekdayFourDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -4);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String getDateFiveDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -5);//five days ago
        Date threeDaysAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(threeDaysAgo);
    }

    public static String getWeekdayFiveDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -5);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }

    public static String getDateSixDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -6);//six days ago
        Date threeDaysAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月d日");
        return df.format(threeDaysAgo);
    }

    /**
     * 返回六天前时间戳(默认东八区 北京时间)
     */
    public static Long getStartMillisSixDaysAgo() {
        // Goes six whole days back from today's UTC+8 start. 6 * 24 * 60 * 60 * 1000 =
        // 518,400,000, which fits in int.
        return getTodayStartMillis() - 6 * 24 * 60 * 60 * 1000;
    }

    public static String getWeekdaySixDaysAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DAY_OF_MONTH, -6);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        return ReportDateUtils.getChineseWeekdayName(dayOfWeek);
    }


    /**
     * 返回三个月前时间戳
     */
    public static Long getMonthStartMillisThreeMonthsAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.MONTH, -3);
        // add clamps the day before it is reset, so May 31 first becomes Feb 28 or 29, and then
        // day 1 is set.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date monthStartDate = cal.getTime();
        long millis = monthStartDate.getTime();
        return millis - (millis % (24 * 3600 * 1000)) - 8 * 24 * 60 * 60 * 1000;
    }

    public static String getMonthThreeMonthsAgo() {
        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.MONTH, -3);//three months ago
        Date threeMonthsAgo = cal.getTime();
        DateFormat df = new SimpleDateFormat("yyyy年M月");
        return df.format(threeMonthsAgo);
    }


    public static String getChineseWeekdayName(int index) {
        // The index follows Calendar.DAY_OF_WEEK with Sunday as 1; any value outside 1 to 7 yields
        // an empty string.
        return 2 == index ? "星期一" :
                3 == index ? "星期二" :
                        4 == index ? "星期三" :
                                5 == index ? "星期四" :
                                        6 == index ? "星期五" :
                                                7 == index ? "星期六" :
                                                        1 == index ? "星期日" : "";
    }
}
