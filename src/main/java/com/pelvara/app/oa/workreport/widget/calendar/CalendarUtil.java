/*
 * Computes positions and day numbers in the 42-cell, Monday-first month grid with
 * java.util.Calendar. Each helper clears a fresh Calendar and sets it to the 1st of the month, so
 * the time of day never affects the result.
 */
package com.pelvara.app.oa.workreport.widget.calendar;

import java.util.Calendar;

/**
 * 工时日历的月历计算。月历共 42 格(6 行 7 列), 每行从 CalendarReportView.FIRST_DAY 开始; 月份从0起
 */
public class CalendarUtil {

    /**
     * 当月1日所在的格子
     */
    private static int firstDayOffset(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        // Shifts DAY_OF_WEEK so Monday maps to 0: Thursday (5) gives (5 - 2 + 7) % 7 = 3, and
        // Sunday (1) gives 6.
        return (calendar.get(Calendar.DAY_OF_WEEK) - CalendarReportView.FIRST_DAY + 7) % 7;
    }

    private static int daysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 该天在其月历中的格子
     */
    public static int getDayIndex(int year, int month, int day) {
        // Example: Feb 2024 starts on a Thursday (offset 3), so the 10th is cell 12.
        return firstDayOffset(year, month) + day - 1;
    }

    /**
     * {当月1日的格子, 该天在其月历中的格子, 该天在下个月月历中的格子(不在其中时为 -1)}
     */
    public static int[] getDayValues(int year, int month, int day) {
        int nextYear = month == 11 ? year + 1 : year;
        int nextMonth = (month + 1) % 12;
        int nextOffset = firstDayOffset(nextYear, nextMonth);
        // The last days of a month fill the cells before the next month's 1st.
        int indexInNext = nextOffset - (daysOfMonth(year, month) - day + 1);
        // Example for 31 Jan 2024: February starts at cell 3, and 3 - (31 - 31 + 1) = 2; for the
        // 28th, 3 - 4 is negative and gives -1.
        return new int[]{firstDayOffset(year, month), getDayIndex(year, month, day), indexInNext >= 0 ? indexInNext : -1};
    }

    /**
     * 月历 42 格的日期数字; fillAdjacent 时前后格子填上月和下月的日期, 否则为 0。
     * dayRange 返回当月日期所在格子的范围 [起始, 结束]
     */
    public static int[] getMonthDayLabels(int year, int month, boolean fillAdjacent, int[] dayRange) {
        int[] labels = new int[42];
        int offset = firstDayOffset(year, month);
        int days = daysOfMonth(year, month);
        // Length of the previous month, wrapping January back to December of the prior year.
        int previousDays = daysOfMonth(month == 0 ? year - 1 : year, (month + 11) % 12);
        for (int i = 0; i < 42; i++) {
            if (i < offset) {
                // Example for Feb 2024: offset 3 and January's 31 days label cells 0 to 2 as 29,
                // 30, 31.
                labels[i] = fillAdjacent ? previousDays - offset + i + 1 : 0;
            } else if (i < offset + days) {
                labels[i] = i - offset + 1;
            } else {
                // Counting restarts at 1 after the last day, so cell 32 of Feb 2024 is 1.
                labels[i] = fillAdjacent ? i - offset - days + 1 : 0;
            }
        }
        if (dayRange != null && dayRange.length >= 2) {
            dayRange[0] = offset;
            // For Feb 2024 the range is [3, 31].
            dayRange[1] = offset + days - 1;
        }
        return labels;
    }
}
