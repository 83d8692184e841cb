/*
 * Wraps the attendance WiFi list in one public field, which holds null until set.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 管理员设置的考勤WiFi列表
 */
@JsonSerializable
public class WifiListModel implements Serializable {
    public List<AttendanceWIFIModel> wifi_list;
}
