package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for PoiNearbySearchOption of the Baidu map SDK, which no registry serves: a search for places
 * around a point.
 */
public class PoiNearbySearchOption {
    LatLng location;
    int radius;
    String keyword;
    int pageNum;
    int pageCapacity = 10;
    int scope = 1;

    public PoiNearbySearchOption location(LatLng location) {
        this.location = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        this.radius = radius;
        return this;
    }

    public PoiNearbySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiNearbySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    public PoiNearbySearchOption scope(int scope) {
        this.scope = scope;
        return this;
    }
}
