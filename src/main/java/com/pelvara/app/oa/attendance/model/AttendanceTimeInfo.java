/*
 * Holds one shift's times as millisecond longs, plus the day offsets and the standard hours of an
 * elastic shift.
 */
package com.pelvara.app.oa.attendance.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 一个班次: 上下班时间(毫秒), 可打卡的时间范围, 实际打卡时间(未打卡为-1);
 * interval_type 为各时间所在的日偏移("-1" 昨日, "1" 次日)
 */
public class AttendanceTimeInfo implements Serializable {
    public long start;
    public long stop;
    public long start_begin;
    public long start_end;
    public long stop_begin;
    public long stop_end;
    /**
     * Both punch fields start at -1, the no-punch value, until data replaces them.
     */
    public long start_punch = -1;
    public long stop_punch = -1;
    public List<String> interval_type;
    //自由班次的标准工时, 如 "8小时"
    public String hours_standard;

    /**
     * 自由班次没有固定的上下班时间, 只有标准工时
     */
    public boolean isElastic() {
        // Any non-empty hours_standard marks the shift as elastic; null or empty means a fixed
        // shift.
        return !TextUtils.isEmpty(hours_standard);
    }
}
