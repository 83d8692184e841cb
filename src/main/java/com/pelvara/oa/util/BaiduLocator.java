package com.pelvara.oa.util;

import android.content.Context;

/**
 * Locator for the Baidu map: positions are reported in Baidu's BD-09 coordinates.
 */
public class BaiduLocator extends NetworkLocator {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public BaiduLocator(Context context) {
        super(context);
    }

    @Override
    protected double[] convert(double latitude, double longitude) {
        return convertCoordinate(latitude, longitude);
    }

    /**
     * GCJ-02 (latitude, longitude) to BD-09 (latitude, longitude).
     */
    public static double[] convertCoordinate(double latitude, double longitude) {
        double z = Math.sqrt(longitude * longitude + latitude * latitude) + 0.00002 * Math.sin(latitude * X_PI);
        double theta = Math.atan2(latitude, longitude) + 0.000003 * Math.cos(longitude * X_PI);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
