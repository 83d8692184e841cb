package com.pelvara.app.oa.work.model;

import java.util.List;

/**
 * 我的考勤卡片(api/hrm/attendance/my/classes)：本周每天的工时与本周、本月累计
 */
public class MyAttendanceList {
    private String yearMonth;
    private int week;
    private String totalWorkTime;
    private String monthWorkTime;
    private List<Item> items;

    public String getYearMonth() {
        return yearMonth;
    }

    public int getWeek() {
        return week;
    }

    public String getTotalWorkTime() {
        return totalWorkTime;
    }

    public String getMonthWorkTime() {
        return monthWorkTime;
    }

    public List<Item> getItems() {
        return items;
    }

    public static class Item {
        public String day;
        public float workTime;
    }
}
