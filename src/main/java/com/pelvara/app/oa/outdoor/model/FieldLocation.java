/*
 * Serializable record of one trace point. Setters fill the coordinate, city, place, speed,
 * accuracy, map vendor and root status, and tracePointType is the only field that can also be read
 * back. The coordinate travels as a single string, so its format is fixed by whoever builds it.
 */
package com.pelvara.app.oa.outdoor.model;

import java.io.Serializable;

/**
 * 上传的一个外勤轨迹点。tracePointType: 0 普通点, 1 开启轨迹后的第一个点, 2 间隔过长后的点, 3 已关闭时的点
 */
public class FieldLocation implements Serializable {
    private String uuid;
    private String coordinate;
    private String city;
    private String place;
    private float speed;
    private float haccuracy;
    private int mapServiceVendor;
    private int rootStatus;
    private int tracePointType;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCoordinate(String coordinate) {
        this.coordinate = coordinate;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setHaccuracy(float haccuracy) {
        this.haccuracy = haccuracy;
    }

    public void setMapServiceVendor(int mapServiceVendor) {
        this.mapServiceVendor = mapServiceVendor;
    }

    public void setRootStatus(int rootStatus) {
        this.rootStatus = rootStatus;
    }

    public int getTracePointType() {
        return tracePointType;
    }

    /**
     * There is no range check: any int is stored as given.
     */
    public void setTracePointType(int tracePointType) {
        this.tracePointType = tracePointType;
    }
}
