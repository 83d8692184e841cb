/*
 * Mutable date-time held as separate calendar fields, built either from explicit components or
 * from epoch milliseconds. getTime turns the fields back into milliseconds in the default time
 * zone. Both getDate methods format a millisecond value through DateUtils as a time, a date or a
 * date-time.
 */
package com.pelvara.app.oa.approval.model;

import com.pelvara.lib.sdk.utils.DateUtils;

import java.util.Calendar;

public class CustomDateModel {

    private int mYear;
    /**
     * Zero-based like Calendar.MONTH, so March is 2. The component constructor stores whatever it
     * is given, so callers must pass zero-based months too.
     */
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    private int mSecond;
    /**
     * Always 0 and has no setter, so getTime always lands on a whole second.
     */
    private int mMilSecond;


    public CustomDateModel(int year, int month, int day, int hour, int minute, int second) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        mSecond = second;
        mMilSecond = 0;
    }

    public CustomDateModel(Long mills) {
        Calendar cal = Calendar.getInstance();
        if (null != mills) {
            cal.setTimeInMillis(mills);
        } else {
            cal.setTimeInMillis(0);//初始化成时间戳0
        }
        mYear = cal.get(Calendar.YEAR);    //获取年月日时分秒
        mMonth = cal.get(Calendar.MONTH);   //获取月份，0表示1月份
        mDay = cal.get(Calendar.DAY_OF_MONTH);    //获取当月的日
        mHour = cal.get(Calendar.HOUR_OF_DAY);
        mMinute = cal.get(Calendar.MINUTE);
        mSecond = cal.get(Calendar.SECOND);
        mMilSecond = 0;
    }

    public String getDate(String type) {
        long mills = this.getTime();

        // A null type throws NullPointerException from the string switch; an unrecognized type
        // falls through to the HH:mm format.
        switch (type) {
            case "time":
                return DateUtils.format(mills, "HH:mm");
            case "date":
                return DateUtils.formatDate(String.valueOf(mills));
            case "datetime":
                return DateUtils.formatDateTime(String.valueOf(mills));
        }
        return DateUtils.format(mills, "HH:mm");
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getSecond() {
        return mSecond;
    }

    public long getTime() {
        // Every field down to milliseconds overwrites the current moment from getInstance, so only
        // the stored fields and the default zone matter. The lenient Calendar rolls a month of 12
        // into January of the next year.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        cal.set(Calendar.SECOND, mSecond);
        cal.set(Calendar.MILLISECOND, mMilSecond);

        return cal.getTimeInMillis();
    }

    public int getYear() {
        return mYear;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public void setHour(int hour) {
        mHour = hour;
    }

    public void setMinute(int minute) {
        mMinute = minute;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public void setSecond(int second) {
        mSecond = second;
    }

    public void setYear(int year) {
        mYear = year;
    }

    @Override
    public String toString() {
        // Fields are printed raw: the month stays zero-based and nothing is padded, so 9:07:03
        // prints as 9:7:3.
        return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
    }

    /**
     * Static counterpart of getDate(String) for a raw millisecond value, with the same HH:mm
     * fallback.
     */
    public static String getDate(long mills, final String type) {
        switch (type) {
            case "time":
                return DateUtils.format(mills, "HH:mm");
            case "date":
                return DateUtils.formatDate(String.valueOf(mills));
            case "datetime":
                return DateUtils.formatDateTime(String.valueOf(mills));
        }
        return DateUtils.format(mills, "HH:mm");
    }
}
