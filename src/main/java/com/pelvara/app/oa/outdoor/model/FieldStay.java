/*
 * Holds one stay on a trace: start and end times, duration text, place, label num and a coordinate
 * string, plus the map vendor and point type. parseAMapLatLng rewrites coordinate into a
 * two-element array of latitude and longitude strings when the vendor is 1.
 */
package com.pelvara.app.oa.outdoor.model;

import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.moudle.fieldlocation.location.util.LocationUtil;

import java.io.Serializable;

public class FieldStay implements Serializable {
    private String startTime;
    private String stayTime;
    private String stayPlace;
    private String endTime;
    private String endTimeTemp;
    public String coordinate;
    private String num;//在地图上显示的标识坐标
    /**
     * Defaults to 1, so parseAMapLatLng converts the coordinate unless the vendor is set to
     * another value.
     */
    public int mapServiceVendor = 1;
    public int tracePointType;

    /**
     * Parses coordinate with LocationUtil.parseCoordinate and rebuilds it as ["lat","lng"];
     * latitude 30.5 and longitude 114.3 give ["30.5","114.3"]. The result is stored back into
     * coordinate, so a later call parses this rewritten form. For any other vendor the field is
     * returned as is.
     */
    public String parseAMapLatLng() {
        if (mapServiceVendor == 1) {
            LatLng latLng = LocationUtil.parseCoordinate(coordinate);
            coordinate = "[\"" + latLng.latitude + "\",\"" + latLng.longitude + "\"]";
        }
        return coordinate;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getNum() {
        return num;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStayPlace() {
        return stayPlace;
    }

    public String getStayTime() {
        return stayTime;
    }

    public String getEndTimeTemp() {
        return endTimeTemp;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStayPlace(String stayPlace) {
        this.stayPlace = stayPlace;
    }

    public void setStayTime(String stayTime) {
        this.stayTime = stayTime;
    }

    public void setEndTimeTemp(String endTimeTemp) {
        this.endTimeTemp = endTimeTemp;
    }

    /**
     * Leaves out coordinate and mapServiceVendor.
     */
    @Override
    public String toString() {
        return "FieldStay{" +
                "startTime='" + startTime + '\'' +
                ", tracePointType='" + tracePointType + '\'' +
                ", num='" + num + '\'' +
                ", stayTime='" + stayTime + '\'' +
                ", stayPlace='" + stayPlace + '\'' +
                ", endTime='" + endTime + '\'' +
                ", endTimeTemp='" + endTimeTemp + '\'' +
                '}';
    }
}
