package com.pelvara.design.widget.calendar.lunar;

/**
 * A day shown in a calendar cell, by its solar date (month 0 to 11).
 */
public class LunarInfo {

    public int solarYear;
    public int solarMonth;
    public int solarDay;

    public LunarInfo(int solarYear, int solarMonth, int solarDay) {
        this.solarYear = solarYear;
        this.solarMonth = solarMonth;
        this.solarDay = solarDay;
    }
}
