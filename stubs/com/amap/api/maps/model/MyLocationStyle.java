package com.amap.api.maps.model;

/**
 * Stand-in for MyLocationStyle of the AMap (Gaode) 3D map SDK, which no registry serves: how the own position is shown.
 */
public class MyLocationStyle {
    boolean showMyLocation = true;

    public MyLocationStyle showMyLocation(boolean show) {
        this.showMyLocation = show;
        return this;
    }
}
