package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for CameraUpdate of the AMap (Gaode) 3D map SDK, which no registry serves: a change of what the map looks at.
 */
public class CameraUpdate {
    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(LatLng target, Float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
