/*
 * Pairs a month's CalendarInfo with a display label; the label starts empty and is only filled
 * through setLabel, and YearWRLayer's label match depends on it.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * 选中的一个月, 标签如 "2024年01月"
 */
public class MonthInfo {
    private CalendarInfo info;
    private String label = "";

    public MonthInfo(CalendarInfo info) {
        this.info = info;
    }

    public CalendarInfo getInfo() {
        return info;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
