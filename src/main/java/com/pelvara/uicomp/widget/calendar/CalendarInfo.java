package com.pelvara.uicomp.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;

/**
 * A day of the calendar: year, month (zero-based, as Calendar) and day of month. Parcelable, to
 * pass the chosen day to the create screen ("currentday").
 */
public class CalendarInfo implements Parcelable {

    private final int year;
    private final int month;
    private final int day;

    public CalendarInfo(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /** The day of a moment (ms). */
    public static CalendarInfo of(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return new CalendarInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    protected CalendarInfo(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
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

    /** Midnight at the start of this day (ms). */
    public long getStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** Midnight at the end of this day (ms). */
    public long getEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day + 1, 0, 0, 0);
        return calendar.getTimeInMillis();
    }

    public boolean isSameDay(CalendarInfo other) {
        return other != null && other.year == year && other.month == month && other.day == day;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }

    public static final Creator<CalendarInfo> CREATOR = new Creator<CalendarInfo>() {
        @Override
        public CalendarInfo createFromParcel(Parcel in) {
            return new CalendarInfo(in);
        }

        @Override
        public CalendarInfo[] newArray(int size) {
            return new CalendarInfo[size];
        }
    };
}
