package com.amap.api.maps2d;

import android.location.Location;

/**
 * Stand-in for LocationSource of the AMap (Gaode) 2D map SDK, which no registry serves: where the map's my-location
 * layer takes its position from.
 */
public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
