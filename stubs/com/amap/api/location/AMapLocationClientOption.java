package com.amap.api.location;

/**
 * Stand-in for AMapLocationClientOption of the AMap location SDK, which no registry serves: the
 * settings of an AMapLocationClient. Once and interval decide how often it reports.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean onceLocation;
    boolean needAddress = true;
    long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    /**
     * Milliseconds between fixes when not once; values under 1000 count as 1000.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(interval, 1000);
        return this;
    }
}
