/*
 * Holds the attendance login result: access token, company id, timestamp, role and the flag that
 * hides attendance info.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 考勤服务登录结果, access_token 用于之后的考勤接口
 */
@JsonSerializable
public class AttendanceLogin implements Serializable {
    //"1" 时不显示考勤信息(排班, 统计)
    public String if_cut;
    //考勤角色, "1" 管理员(可管理WiFi和地点), "2" 工作者, 同 KaoQinWifiManagerActivity 的两种模式
    public String role;
    public long timestamp;
    public String company_id;
    public String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getCompany_id() {
        return company_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Only role "1" counts as admin; any other or null role is treated as a worker.
     */
    public boolean isAdmin() {
        return "1".equals(role);
    }

    /**
     * Info shows unless if_cut is exactly "1", so a null flag still shows it.
     */
    public boolean ifShowInfo() {
        return !"1".equals(if_cut);
    }
}
