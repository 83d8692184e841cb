package com.amap.api.location;

import android.app.Activity;

/**
 * Stand-in for LocationManagerProxy of the old AMap location SDK, which no registry serves: it
 * hands requests on to an AMapLocationClient (once for a negative minTime, else repeated) and
 * passes on fixes only, as the old SDK did.
 */
public class LocationManagerProxy {
    private final AMapLocationClient client;
    private boolean gpsEnable;

    private LocationManagerProxy(Activity activity) {
        client = new AMapLocationClient(activity);
    }

    public static LocationManagerProxy getInstance(Activity activity) {
        return new LocationManagerProxy(activity);
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(minTime < 0);
        if (minTime > 0) {
            option.setInterval(minTime);
        }
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.onLocationChanged(location);
                }
            }
        });
        client.startLocation();
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void removeUpdates(AMapLocationListener listener) {
        client.stopLocation();
    }

    public void destroy() {
        client.onDestroy();
    }
}
