package com.pelvara.design.dialog.utils;

import java.util.Calendar;

/**
 * Date helpers of the time picker.
 */
public class TimePickerDialogUtil {

    /**
     * Day names in Calendar.DAY_OF_WEEK order, Sunday first.
     */
    public static final String[] WEEK_DAY_NAMES = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    /**
     * Number of days of the month; month is 1-based.
     */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
