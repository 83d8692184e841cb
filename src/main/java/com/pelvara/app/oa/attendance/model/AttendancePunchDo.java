/*
 * Holds only the punch time string returned for a punch.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

/**
 * 打卡结果
 */
@JsonSerializable
public class AttendancePunchDo {
    public String punch_time;
}
