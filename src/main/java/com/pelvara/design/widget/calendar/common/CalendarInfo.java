package com.pelvara.design.widget.calendar.common;

import android.graphics.Rect;

/**
 * A date (month 0 to 11, as in Calendar) shown in a calendar mode, with the rectangle of the layer
 * that shows it and the rectangle of the page it is shown in.
 */
public class CalendarInfo {

    private Rect rect;
    private Rect borderRect;
    private int year;
    private int month;
    private int day;
    private CalendarMode mode;

    public CalendarInfo(int year, int month, int day) {
        this(null, null, year, month, day, null);
    }

    public CalendarInfo(int year, int month, int day, CalendarMode mode) {
        this(null, null, year, month, day, mode);
    }

    public CalendarInfo(Rect rect, int year, int month, int day, CalendarMode mode) {
        this(rect, null, year, month, day, mode);
    }

    public CalendarInfo(Rect rect, Rect borderRect, int year, int month, int day, CalendarMode mode) {
        this.rect = rect;
        this.borderRect = borderRect;
        this.year = year;
        this.month = month;
        this.day = day;
        this.mode = mode;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public CalendarMode getMode() {
        return mode;
    }

    /**
     * Rectangle of the layer showing this date.
     */
    public Rect getRect() {
        return rect;
    }

    /**
     * Rectangle of the page the layer is shown in.
     */
    public Rect getBorderRect() {
        return borderRect;
    }

    /**
     * Key of the page that shows this date in its mode: a year, a month, a week (by its first
     * day) or, without a mode, a day.
     */
    public String getString() {
        if (mode == CalendarMode.YEAR) {
            return "Y" + year;
        }
        if (mode == CalendarMode.MONTH) {
            return "M" + year + "-" + month;
        }
        if (mode == CalendarMode.WEEK) {
            int[] first = CalendarUtil.getFirstDayOfWeek(year, month, day);
            return "W" + first[0] + "-" + first[1] + "-" + first[2];
        }
        return "D" + year + "-" + month + "-" + day;
    }
}
