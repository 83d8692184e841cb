/*
 * Adds check-in place, POI, coordinate, map vendor and linked customer strings to the shared
 * BasicDetailModel fields.
 */
package com.pelvara.oa.model;

public class AttendancesDetail extends BasicDetailModel{
    //签到地点
    public String place;
    public String poi;
    public String coordinate; //经纬度
    public String mapServiceVendor;

    //关联客户
    public String customer;
}
