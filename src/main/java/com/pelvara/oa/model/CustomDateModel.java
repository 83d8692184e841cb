package com.pelvara.oa.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The calendar fields of a moment (milliseconds) in the default time zone; month is zero-based,
 * as Calendar has it.
 */
public class CustomDateModel {

    private final long millis;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final int second;

    public CustomDateModel(long millis) {
        this.millis = millis;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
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

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }

    /**
     * The moment as text for an approval form field of the given type: "date" yyyy-MM-dd, "time"
     * HH:mm, "datetime" (and any other) yyyy-MM-dd HH:mm.
     */
    public String getDate(String type) {
        String pattern;
        if ("date".equals(type)) {
            pattern = "yyyy-MM-dd";
        } else if ("time".equals(type)) {
            pattern = "HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
