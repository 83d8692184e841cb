/*
 * Static date helpers for the calendar screens, computed with java.util.Calendar in the device's
 * default time zone, except startOfDayGmt8. They shift moments by days, months or years and find
 * the next day of a weekly repeat. They also round to minute steps, find day starts and slot
 * indexes, and build Chinese date text. Two weekday numberings are in use. getDayOfWeekIndex
 * returns 1 for Monday through 7 for Sunday, while getWeekdayName and formatDateWithWeekday take
 * Calendar's 1 for Sunday through 7 for Saturday.
 */
package com.pelvara.app.oa.calendar.utils;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 文件名: ScheduleUtil
 * 功能描述: 日历界面的工具类
 */
public class ScheduleUtil {

    /**
     * Calendar.add keeps the local time of day, so across a daylight-saving change the result can
     * differ from moment plus days times 86,400,000.
     */
    public static long addDays(long moment, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        calendar.add(Calendar.DATE, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Calendar clamps to the month's end: January 31 plus one month gives the last day of
     * February.
     */
    public static long addMonths(long moment, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTimeInMillis();
    }

    /**
     * @param originMoment 当前的时间戳
     * @param weeklyDayIndex 每周的星期，星期一指代1,星期日指代7
     */
    public static long nextWeeklyDate(int interval, long originMoment, List<Integer> weeklyDayIndex) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(originMoment);

        final int todayDayOfWeek = getDayOfWeekIndex(originMoment);
        int nextDayOfWeekIndex = -1;
        int addDays = 0;
        // weeklyDayIndex is read as ascending Monday-based days. The first day not earlier than
        // today wins, and today itself counts, giving 0 days. Example: on Wednesday (3) with [1,
        // 5], 5 - 3 = 2 days ahead, which is Friday.
        for (int i = 0; i < weeklyDayIndex.size(); i++) {
            if (todayDayOfWeek <= weeklyDayIndex.get(i)) {
                nextDayOfWeekIndex = weeklyDayIndex.get(i);
                addDays = nextDayOfWeekIndex - todayDayOfWeek;
                break;
            }
        }
        // No listed day remains this week, so the method goes to the week's end, on to the first
        // listed day, and skips interval - 1 more weeks. Example: on Saturday (6) with [1, 5] and
        // interval 2, 7 - 6 + 1 + 7 = 9 days, the Monday of the week after next. An empty list
        // throws on get(0).
        if (nextDayOfWeekIndex == -1) {
            // 需要到下周了
            addDays = 7 - todayDayOfWeek + weeklyDayIndex.get(0) + (interval - 1) * 7;
        }

        calendar.add(Calendar.DAY_OF_YEAR, addDays);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取间隔重复的每周重复进入界面时，设置默认选择时间
     */
    public static long nextWeeklyDateInterval(int interval, long originMoment, List<Integer> weeklyDayIndex) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(originMoment);

        final int todayDayOfWeek = getDayOfWeekIndex(originMoment);
        int addDays = 0;
        int length = weeklyDayIndex.size();
        // This only advances when today is one of the listed days, and it moves strictly to the
        // next one. If today is not listed, addDays stays 0 and originMoment is returned
        // unchanged. Example: on Wednesday (3) with [1, 3, 5], 5 - 3 = 2 days.
        for (int i = 0; i < length; i++) {
            if (todayDayOfWeek == weeklyDayIndex.get(i)) {
                // On the last listed day it wraps, as nextWeeklyDate does: on Friday (5) with [1,
                // 3, 5] and interval 2, 7 - 5 + 1 + 7 = 10 days.
                if (i == length - 1) {
                    //最后的重复周期
                    addDays = 7 - weeklyDayIndex.get(i) + weeklyDayIndex.get(0) + (interval - 1) * 7;
                } else {
                    addDays = weeklyDayIndex.get(i + 1) - weeklyDayIndex.get(i);
                }

                break;
            }
        }

        calendar.add(Calendar.DAY_OF_YEAR, addDays);
        return calendar.getTimeInMillis();
    }


    public static long addYears(long moment, int years) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(moment));
        calendar.add(Calendar.YEAR, years);
        return calendar.getTimeInMillis();
    }

    /**
     * 时间戳格式化成"月日"
     *
     * @return "月日"格式的时间
     */
    public static String formatMonthDay(long moment) {
        Date date = new Date(moment);
        SimpleDateFormat simpleFormat = new SimpleDateFormat("MM月dd日");
        return simpleFormat.format(date);
    }

    /**
     * 时间戳格式化成"时分"
     *
     * @return 返回的格式为 "12:00"
     */
    public static String formatHourMinute(long moment) {
        Date date = new Date(moment);
        SimpleDateFormat simpleFormat = new SimpleDateFormat("HH:mm");
        return simpleFormat.format(date);
    }

    /**
     * 格式化成 08月31日 星期日的形式
     *
     * @param moment 时间戳
     */
    public static String formatDateWithWeekday(long moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        // Calendar's Sunday-based number is passed on, which is the numbering getWeekdayName
        // expects.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        String weekdayName = getWeekdayName(dayOfWeek);
        return formatMonthDay(moment) + " " + weekdayName;
    }

    /**
     * 以五分钟为一个槽，返回一天内第Index个槽
     */
    public static int getFiveMinuteSlot(long moment) {
        return getSlotIndex(moment, 5 * 60 * 1000);
    }

    /**
     * @param moment 毫秒时间
     * @param slotLength 槽的时间间隔
     * @return 返回一天内第Index个槽
     */
    public static int getSlotIndex(long moment, long slotLength) {
        long delta = moment - startOfDay(moment);
        // The milliseconds since local midnight are divided by slotLength and truncated. Example:
        // 07:23 with five-minute slots is 443 minutes, which is slot 88.
        return (int) (delta / slotLength);
    }

    /**
     * 格式化为XXXX年XX月XX日 星期X 时：分
     *
     * @param showTime 是否显示时、分
     */
    public static String formatFullDate(long moment, boolean showTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the + 1.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String hoursRemainder = DateUtils.formatTime(String.valueOf(moment));
        String weekdayName = getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK));
        String text = year + "年" + month + "月" + day + "日 " + weekdayName;
        text = showTime ? (text + " " + hoursRemainder) : text;
        return text;
    }

    /**
     * 五分钟为间隔
     *
     * @param moment 某天的某个时间
     * @return 如07:23被圆整成07:25，11:59被圆整成12:00
     */
    public static long roundUpToFiveMinutes(long moment) {
        return roundUpToInterval(moment, 5);
    }

    public static long roundUpToInterval(long moment, int interval) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // The loop walks the buckets (i, i+interval] and moves the minute to the upper end of its
        // bucket, while minute 0 stays. Example with 5: 07:23 lies in (20, 25], giving 07:25, and
        // 11:59 lies in (55, 60], giving minute 0 of hour 12. An interval that divides 60 covers
        // every minute from 1 to 59.
        for (int i = 0; i <= 60 - interval; i += interval) {
            if (minute == 0) {
                // 如果为00，直接置空
                break;
            } else if (minute > i && minute <= i + interval) {
                if (i + interval < 60) {
                    minute = i + interval;
                } else {
                    minute = (i + interval) - 60;
                    // At 23:xx the hour becomes 24, which the lenient Calendar rolls over to
                    // midnight of the next day.
                    hour += 1;
                }
                break;
            }
        }

        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are always dropped, so 07:25:30 gives 07:25:00, slightly before
        // the input.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @param moment 时间戳
     * @return 该天零点的毫秒时间戳
     */
    public static long startOfDay(long moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * @param moment 时间戳
     * @return 该天在GMT+8时区零点的毫秒时间戳
     */
    public static long startOfDayGmt8(long moment) {
        // A fixed UTC+8 zone gives the same result whatever the device zone: 20:00 UTC is 04:00 of
        // the next day at +8, so the result is that day's +8 midnight, 16:00 UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.setTimeInMillis(moment);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 获取某个时间戳的星期，星期一为1，星期天为7
     *
     * @param moment 时间戳
     * @return 星期
     */
    public static int getDayOfWeekIndex(long moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar.SUNDAY is 1 and becomes 7. MONDAY (2) becomes 1, and so on up to SATURDAY (7),
        // which becomes 6.
        if (dayOfWeek == Calendar.SUNDAY) {
            dayOfWeek += 6;
        } else {
            dayOfWeek -= 1;
        }
        return dayOfWeek;
    }

    public static int[] getYearMonthDay(long moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(moment);
        int year = calendar.get(Calendar.YEAR);
        // Month is Calendar's zero-based value, so January is 0.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new int[]{year, month, day};
    }

    public static boolean isSameDayWithin24h(long startAt, long endAt) {
        // endAt must be strictly after startAt and at most 24 hours later, so equal moments give
        // false. Within that span, an equal DAY_OF_YEAR means the same calendar date, because
        // crossing into a new year also changes the day number.
        if (endAt > startAt && (endAt - startAt) <= 24 * 60 * 60 * 1000) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(startAt);
            int day1 = calendar.get(Calendar.DAY_OF_YEAR);

            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(endAt);
            int day2 = calendar.get(Calendar.DAY_OF_YEAR);

            if (day1 == day2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isWorkHour(long moment) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(moment);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hours 6 through 21 inclusive count, so 21:59 is a work hour and 22:00 is not.
        if (hour >= 6 && hour <= 21) {
            return true;
        }
        return false;
    }

    /**
     * 获取星期几的名称
     */
    public static String getWeekdayName(int dayOfWeek) {
        // Expects Calendar's 1 = Sunday to 7 = Saturday; any other number returns the empty
        // string.
        String weekday = "";
        if (2 ==dayOfWeek) {
            // Calendar.MONDAY
            weekday = "星期一";
        } else if (3 ==dayOfWeek) {
            // Calendar.TUESDAY
            weekday = "星期二";
        } else if (4 ==dayOfWeek) {
            // Calendar.WEDNESDAY
            weekday = "星期三";
        } else if (5 ==dayOfWeek) {
            // Calendar.THURSDAY
            weekday = "星期四";
        } else if (6 ==dayOfWeek) {
            // Calendar.FRIDAY
            weekday = "星期五";
        } else if (7 ==dayOfWeek) {
            // Calendar.SATURDAY
            weekday = "星期六";
        } else if (1 ==dayOfWeek) {
            // Calendar.SUNDAY
            weekday = "星期日";
        }
        return weekday;
    }
}
