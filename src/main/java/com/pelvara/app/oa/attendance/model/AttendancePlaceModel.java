/*
 * Holds one attendance place; coordinates and radius are boxed Doubles, so any of them may be null
 * when absent.
 */
package com.pelvara.app.oa.attendance.model;

import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;

/**
 * 考勤地点, allow_distance 为允许打卡的半径(米)
 */
@JsonSerializable
public class AttendancePlaceModel implements Serializable {
    public Double latitude;
    public Double longitude;
    public Double allow_distance;
    public String id;
    public String name;
}
