package com.pelvara.app.oa.workreport.widget.calendar;

/**
 * 工时日历初始化: onInit 在建立日历前调用, 可设定日期; onInitFinished 在各层建好后调用
 */
public interface OnInitWRListener {
    void onInit(CalendarReportView calendarView);

    void onInitFinished(CalendarReportView calendarView);
}
