/*
 * Holds one selected day: its CalendarInfo, its cell in the 42-cell month grid, and a display
 * label. The defaults, index -1 and an empty label, stand for a day with no grid cell or no label
 * yet; only the label can change after construction.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;

/**
 * 选中的一天: 日期, 在月历 42 格中的位置, 以及显示用的标签(如 "2024年01月05日")
 */
public class DayInfo {
    private CalendarInfo info;
    private String lable = "";
    private int index = -1;

    public DayInfo() {
    }

    public DayInfo(CalendarInfo info, int index) {
        this.info = info;
        this.index = index;
    }

    public DayInfo(CalendarInfo info, String lable, int index) {
        this.info = info;
        this.lable = lable;
        this.index = index;
    }

    public CalendarInfo getInfo() {
        return info;
    }

    public int getIndex() {
        return index;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }
}
