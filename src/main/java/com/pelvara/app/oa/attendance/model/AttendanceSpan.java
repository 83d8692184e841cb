/*
 * Carries one attendance setup as read from JSON: a code, the WiFi/GPS mode value, the allowed
 * WiFi networks and places, the last punch and the time entries. getTimeInfo takes the time
 * entries from a direct list or from a map keyed by date, and the is* methods turn the string
 * codes into flags.
 */
package com.pelvara.app.oa.attendance.model;

import android.text.TextUtils;

import com.pelvara.lib.sdk.utils.DateUtils;
import com.lanritor.gson.JsonSerializable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonSerializable
public class AttendanceSpan implements Serializable{
    private static final long serialVersionUID = 3569673548701125812L;
    /**
     *  WIFI & GPS 同时启用为1
     *  WIFI 单独启用为2
     *  GPS 单独启用为3
     */
    public String wifi_or_gps;
    public String code;
    public long last_punch;
    public List<AttendanceTimeInfo> time_info;
    public Map<String, List<AttendanceTimeInfo>> time_info_dict;
    public long timestamp;

    public List<AttendanceWIFIModel> wifi_list;
    public List<AttendancePlaceModel> site_list;

    /**
     * Returns time_info when set. Otherwise it looks up the map under the key DateUtils.formatDate
     * makes from the current milliseconds and stores the result. If that day has no entry the
     * result is null and the next call looks again. With no map it stores and returns an empty
     * list.
     */
    public List<AttendanceTimeInfo> getTimeInfo(){
        if (time_info != null){
            return time_info;
        }
        if(time_info_dict != null){
            String key = DateUtils.formatDate(String.valueOf(System.currentTimeMillis()));
            time_info = time_info_dict.get(key);
        }else{
            time_info = new ArrayList<>();
        }
        return time_info;
    }

    public boolean isNoArrangement() {
        return TextUtils.equals("1010", code);
    }

    public boolean isDayOff() {
        return TextUtils.equals("1032", code);
    }

    /**
     * WiFi&GPS双打开
     */
    public boolean isWIFI_GPS_BOTH() {
        // TextUtils.equals handles null, so a missing wifi_or_gps makes every mode check false.
        return TextUtils.equals("1", wifi_or_gps);
    }

    /**
     * WiFi单开
     */
    public boolean isONLY_WIFI() {
        return TextUtils.equals("2", wifi_or_gps);
    }
    /**
     * GPS单开
     */
    public boolean isONLY_GPS() {
        return TextUtils.equals("3", wifi_or_gps);
    }

    public boolean isNO_PHONE() {
        return TextUtils.equals("4", wifi_or_gps);
    }




    public boolean isNO_GPS_NO_WIFI() {
        return TextUtils.equals("5", wifi_or_gps);
    }
}
