package com.pelvara.oa.fragment;

/**
 * Weekly reports of the report overview: the daily overview asking for report type 2, the week
 * that holds the chosen day.
 */
public class WeekRoportmanagerfragment extends DayRoportmanagerfragment {

    public WeekRoportmanagerfragment() {
        reportType = 2;
    }
}
