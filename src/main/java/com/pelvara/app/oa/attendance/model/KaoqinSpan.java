/*
 * A serializable record that KaoqinSpanTypeAdapter reads and writes, holding location, distance,
 * code, role, time-info, WiFi MAC and site fields; every field is a nullable reference.
 */
package com.pelvara.app.oa.attendance.model;

import java.io.Serializable;
import java.util.List;

public class KaoqinSpan implements Serializable {
    private static final long serialVersionUID = 3569673548701125812L;

    public Long last_punch;
    public Double latitude;
    public Double longitude;
    public Double allow_distance;
    public String code;
    public String role;
    public String wifi_or_gps;
    public List<AttendanceTimeInfo> time_info;
    public List<String> wifi_mac_list;
    public List<KaoQinPlace> site_list;

    public class KaoQinPlace implements Serializable {
        public Double latitude;
        public Double longitude;
        public Double allow_distance;
    }

}
