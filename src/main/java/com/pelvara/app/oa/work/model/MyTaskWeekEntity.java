package com.pelvara.app.oa.work.model;

/**
 * 任务卡片可选的一周：time 为显示文字，millis 为该周内的时间点
 */
public class MyTaskWeekEntity {
    private String time;
    private long millis;

    public String getTime() {
        return time;
    }

    public long getMillis() {
        return millis;
    }
}
