/*
 * Builds the seven day cells of the week holding the given date, from that week's first day as
 * CalendarUtil reports it, and marks all seven, indexes 0 to 6, as the active range.
 */
package com.pelvara.design.widget.calendar.layer;

import android.content.res.Resources;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarUtil;
import com.pelvara.design.widget.calendar.lunar.LunarInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A week: the seven day cells from its Sunday.
 */
public class WeekLayer extends DaysLayer {

    public WeekLayer(CalendarInfo info, Resources res) {
        super(info, res, weekDays(info), 0, 6);
    }

    private static List<LunarInfo> weekDays(CalendarInfo info) {
        int[] start = CalendarUtil.getFirstDayOfWeek(info.getYear(), info.getMonth(), info.getDay());
        List<LunarInfo> days = new ArrayList<>();
        // Dates come from adding 0 to 6 days to the start, so weeks that cross a month or year end
        // roll over correctly.
        for (int i = 0; i < 7; i++) {
            int[] date = CalendarUtil.addDays(start[0], start[1], start[2], i);
            days.add(new LunarInfo(date[0], date[1], date[2]));
        }
        return days;
    }
}
