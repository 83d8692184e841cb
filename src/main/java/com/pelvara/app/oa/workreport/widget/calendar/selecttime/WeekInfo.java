/*
 * Holds one calendar row of days with its week number and row position. It builds a label from the
 * first and seventh days, each written as zero-padded year-month-day with the month raised by one.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

import java.util.List;

public class WeekInfo {

    private List<CalendarInfo> days;
    private int weekNumber;
    private int position;


    public WeekInfo(List<CalendarInfo> days,int weekNumber,int position){
        this.days = days;this.weekNumber = weekNumber;this.position = position;
    }

    public List<CalendarInfo> getDays() {
        return days;
    }

    public int getPosition()
    {
        return position;
    }

    public String getLabel()
    {
        // Rows shorter than seven days get an empty label instead of failing on get(6).
        return days.size()<7? "":"第"+weekNumber+"周（ "+format(days.get(0))+"至"+format(days.get(6))+" ）";
    }

    private String format(CalendarInfo info)
    {
       return info.getYear() + "-" + pad(info.getMonth() + 1) + "-" +pad(info.getDay());
    }

    private String pad(int i) {
        return String.format("%02d", i);
    }
}
