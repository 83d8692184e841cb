package com.pelvara.app.oa.outdoor.util;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 坐标系转换和距离计算。WGS-84 为 GPS 坐标, GCJ-02 为高德和腾讯的坐标, BD-09 为百度的坐标;
 * 数组结果均为 {纬度, 经度}
 */
public class MapUtils {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid, which GCJ-02 is defined on
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double EARTH_RADIUS = 6378137.0;
    private static final Pattern LAT_LNG_PATTERN = Pattern.compile("(-?\\d+(?:\\.\\d+)?)\\D+?(-?\\d+(?:\\.\\d+)?)");

    public static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }

    public static LatLng gcj02ToBd09LatLng(double lat, double lng) {
        double[] bd09 = gcj02ToBd09(lat, lng);
        return new LatLng(bd09[0], bd09[1]);
    }

    public static double[] bd09ToGcj02(double lat, double lng) {
        double x = lng - 0.0065;
        double y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * GCJ-02 的偏移是 WGS-84 坐标的函数, 用该点的偏移反推, 误差在米级; 中国境外不偏移
     */
    public static LatLng gcj02ToWgs84(double lat, double lng) {
        if (outOfChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] offset = gcjOffset(lat, lng);
        return new LatLng(lat - offset[0], lng - offset[1]);
    }

    public static LatLng bd09ToWgs84(double lat, double lng) {
        double[] gcj02 = bd09ToGcj02(lat, lng);
        return gcj02ToWgs84(gcj02[0], gcj02[1]);
    }

    /**
     * 两点间的球面距离(米)
     */
    public static double sphericalDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static double distanceBetween(LatLng start, LatLng end) {
        return sphericalDistance(start.latitude, start.longitude, end.latitude, end.longitude);
    }

    /**
     * 解析 ["纬度","经度"] 或 "纬度,经度" 形式的坐标; 无法解析时为null
     */
    public static double[] parseLatLngArray(String coordinate) {
        if (TextUtils.isEmpty(coordinate)) {
            return null;
        }
        Matcher matcher = LAT_LNG_PATTERN.matcher(coordinate);
        if (!matcher.find()) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double[] gcjOffset(double lat, double lng) {
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = Math.toRadians(lat);
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
