/*
 * Holds one attendance WiFi entry with its company, name and router BSSID, all as plain strings.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 考勤WiFi, mac_address 为路由器的BSSID
 */
@JsonSerializable
public class AttendanceWIFIModel implements Serializable {
    public String id;
    public String company_id;
    public String name;
    public String mac_address;
}
