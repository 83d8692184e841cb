package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A month: six weeks of day cells from the Sunday on or before its first day; the days of the
 * month lie between the indexes of getAreaIndex.
 */
public class MonthLayer extends DaysLayer {

    public MonthLayer(CalendarInfo info, Resources res) {
        super(info, res, monthDays(info), firstIndex(info),
                firstIndex(info) + CalendarUtil.getDaysInMonth(info.getYear(), info.getMonth()) - 1);
    }

    /**
     * Cell of the 1st of the month.
     */
    private static int firstIndex(CalendarInfo info) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(info.getYear(), info.getMonth(), 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private static List<LunarInfo> monthDays(CalendarInfo info) {
        int[] start = CalendarUtil.addDays(info.getYear(), info.getMonth(), 1, -firstIndex(info));
        List<LunarInfo> days = new ArrayList<>();
        for (int i = 0; i < 42; i++) {
            int[] date = CalendarUtil.addDays(start[0], start[1], start[2], i);
            days.add(new LunarInfo(date[0], date[1], date[2]));
        }
        return days;
    }

    /**
     * {first, last} index of the days of this month in getLunarInfoList.
     */
    public int[] getAreaIndex() {
        return new int[]{first, last};
    }
}
