package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;

/**
 * Stand-in for AMapLocationListener of the AMap location SDK, which no registry serves. It is an
 * Android LocationListener, as the old SDK's was: a plain Location that carries an AMap result is
 * handed on to onLocationChanged(AMapLocation).
 */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);

    @Override
    default void onLocationChanged(Location location) {
        if (location instanceof AMapLocation) {
            onLocationChanged((AMapLocation) location);
        }
    }
}
