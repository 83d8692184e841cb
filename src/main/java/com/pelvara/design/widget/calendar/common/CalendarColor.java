package com.pelvara.design.widget.calendar.common;

/**
 * Main colour of the calendars (selected day, marks, list bars); an app may set its own.
 */
public class CalendarColor {

    public static int PRIMARY_COLOR = 0xFF289BF0;

    public static void setCalendarPrimaryColor(int color) {
        PRIMARY_COLOR = color;
    }
}
