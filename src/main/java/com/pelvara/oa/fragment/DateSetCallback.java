package com.pelvara.oa.fragment;

import com.pelvara.oa.dialog.DateSetListener;

/**
 * The day picked for the daily (or weekly) overview reloads it for that day.
 */
public class DateSetCallback implements DateSetListener {

    private final DayRoportmanagerfragment fragment;

    public DateSetCallback(DayRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second) {
        fragment.selectedYear = year;
        fragment.selectedMonth = month;
        fragment.selectedDay = day;
        fragment.onDateSelected();
    }
}
