/*
 * Wraps the list of sites; each site keeps coordinates as primitive doubles and a whole-meter
 * radius, so a value never set reads as zero.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.List;

/**
 * 管理员设置的考勤地点列表
 */
@JsonSerializable
public class AttendanceSiteModel implements Serializable {
    public List<SiteModel> site_list;

    /**
     * 一个考勤地点: site 为地址名称, allow_distance 为允许打卡的半径(米)
     */
    public static class SiteModel implements Serializable {
        public String id;
        public String site;
        public double latitude;
        public double longitude;
        public int allow_distance;
    }
}
