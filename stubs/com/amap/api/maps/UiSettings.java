package com.amap.api.maps;

/**
 * Stand-in for UiSettings of the AMap (Gaode) 3D map SDK, which no registry serves: which controls the map offers.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled;
    private boolean compassEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }
}
