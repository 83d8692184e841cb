/*
 * Converts a location fix from the AMap, Tencent or Baidu location SDK into a PoiData, tagging it
 * with mapVendor 2, 4 or 1 respectively. It also turns a PoiData back into a Baidu LatLng. Each
 * converter returns null for a null location. toLatLng reads the stored mapVendor to decide
 * whether the coordinates must first pass through MapUtils.gcj02ToBd09.
 */
package com.pelvara.app.oa.outdoor.util;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.pelvara.app.oa.outdoor.model.PoiData;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.List;

/**
 * Poi转换工具
 */
public class PoiUtils {
    public static PoiData fromAMapLocation(AMapLocation location) {
        PoiData poi = null;
        if (location != null) {
            poi = new PoiData();
            poi.longitude = location.getLongitude();
            poi.latitude = location.getLatitude();
            poi.province = location.getProvince();
            poi.cityCode = location.getCityCode();
            poi.city = location.getCity();
            poi.district = location.getDistrict();
            poi.addressDetail = location.getAddress();
            // The same full address string fills both the title and the detail.
            poi.addressTitle = location.getAddress();
            poi.accuracy = location.getAccuracy();
            poi.mapVendor = 2;
        }
        return poi;
    }

    public static PoiData fromTencentLocation(TencentLocation location) {
        PoiData poi = null;
        if (location != null) {
            poi = new PoiData();
            poi.longitude = location.getLongitude();
            poi.latitude = location.getLatitude();
            poi.province = location.getProvince();
            poi.cityCode = location.getCityCode();
            poi.city = location.getCity();
            poi.district = location.getDistrict();
            // The Tencent address comes from the first POI in the list. With a null list, an empty
            // list or a null first entry, both address fields keep their PoiData defaults.
            List<TencentPoi> pois = location.getPoiList();
            if (pois != null && !pois.isEmpty()) {
                TencentPoi first = pois.get(0);
                if (first != null) {
                    poi.addressDetail = first.getAddress();
                    poi.addressTitle = first.getAddress();
                }
            }
            poi.accuracy = location.getAccuracy();
            poi.mapVendor = 4;
        }
        return poi;
    }

    public static PoiData fromBDLocation(BDLocation location) {
        PoiData poi = null;
        if (location != null) {
            poi = new PoiData();
            poi.longitude = location.getLongitude();
            poi.latitude = location.getLatitude();
            poi.province = location.getProvince();
            poi.cityCode = location.getCityCode();
            poi.city = location.getCity();
            poi.district = location.getDistrict();
            poi.addressDetail = location.getAddrStr();
            poi.addressTitle = location.getAddrStr();
            // Baidu's radius value is stored as the accuracy.
            poi.accuracy = location.getRadius();
            poi.mapVendor = 1;
        }
        return poi;
    }

    public static LatLng toLatLng(PoiData poi) {
        // Returns null for a null poi.
        LatLng latLng = null;
        if (poi != null) {
            // AMap and Tencent positions need converting before use as a Baidu LatLng
            if (poi.mapVendor == 2 || poi.mapVendor == 4) {
                // Latitude is passed first, and the result is read as [latitude, longitude]. For
                // example, a PoiData from fromAMapLocation (mapVendor 2) goes through this
                // conversion.
                double[] converted = MapUtils.gcj02ToBd09(poi.latitude, poi.longitude);
                latLng = new LatLng(converted[0], converted[1]);
            } else {
                // mapVendor 1 from fromBDLocation, and any other value, is used as stored.
                latLng = new LatLng(poi.latitude, poi.longitude);
            }
        }
        return latLng;
    }
}
