/*
 * Serializable map marker data. latLng is transient, so it comes back null after Java
 * deserialization while the other fields survive.
 */
package com.pelvara.app.oa.outdoor.model;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 地图上显示的一个外勤位置。type: 0 签到, 1 签退, 102 计划位置; titleWarn 为是否标出异常
 */
public class ODShowMapModel implements Serializable {
    public transient LatLng latLng;
    public int mapVendor;
    public int type;
    public String title;
    public String titleWarn;
    public String place;
    public String poi;
}
