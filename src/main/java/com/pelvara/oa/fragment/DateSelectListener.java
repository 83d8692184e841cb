package com.pelvara.oa.fragment;

import com.pelvara.oa.dialog.DateSetListener;

/**
 * The month picked for the monthly overview reloads it for that month.
 */
public class DateSelectListener implements DateSetListener {

    private final MonthRoportmanagerfragment fragment;

    public DateSelectListener(MonthRoportmanagerfragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(int year, int month, int day, int hour, int minute, int second) {
        fragment.year = year;
        fragment.month = month;
        fragment.day = day;
        fragment.onDateSelected();
    }
}
