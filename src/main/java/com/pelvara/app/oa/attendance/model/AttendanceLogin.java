package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 考勤服务登录结果, access_token 用于之后的考勤接口
 */
@JsonSerializable
public class AttendanceLogin implements Serializable {
    //是否跨天
    public String if_cut;
    //考勤角色, 管理员可管理WiFi和地点
    public String role;
    public long timestamp;
    public String company_id;
    public String access_token;
}
