/*
 * Keeps one process-wide selection state for the work-report calendar: the mode, the current date,
 * and the day, week and month selections. The calendar layers reach it through getInstance,
 * reading it when drawing and toggling it on taps, so it outlives any single view.
 */
package com.pelvara.app.oa.workreport.widget.calendar.selecttime;

import com.pelvara.design.widget.calendar.common.CalendarInfo;
import com.pelvara.design.widget.calendar.common.CalendarMode;

/**
 * 工时日历的选择状态, 全应用共用一份: 日历模式, 当前日期, 以及选中的天, 周和月
 */
public class SelectTime {

    private static SelectTime instance;

    private CalendarMode calendarMode = CalendarMode.MONTH;
    private CalendarInfo currentDate;
    /**
     * The three selections are final and created with the object, so callers always get the same
     * containers and change them in place.
     */
    private final DayTime selectedDays = new DayTime();
    private final WeekTime selectedWeeks = new WeekTime();
    private final MonthTime selectedMonths = new MonthTime();

    private SelectTime() {
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance; the state then lives
     * as long as the class stays loaded.
     */
    public static synchronized SelectTime getInstance() {
        if (instance == null) {
            instance = new SelectTime();
        }
        return instance;
    }

    public CalendarMode getCalendarMode() {
        return calendarMode;
    }

    public void setCalendarMode(CalendarMode calendarMode) {
        this.calendarMode = calendarMode;
    }

    /**
     * 当前日期(今天), 可选范围由它决定
     */
    public CalendarInfo getCurrentDate() {
        return currentDate;
    }

    /**
     * Stores the value that getCurrentDate returns.
     */
    public void setSelectedDay(CalendarInfo currentDate) {
        this.currentDate = currentDate;
    }

    public DayTime getSelectedDays() {
        return selectedDays;
    }

    public WeekTime getSelectedWeeks() {
        return selectedWeeks;
    }

    public MonthTime getSelectedMonths() {
        return selectedMonths;
    }
}
