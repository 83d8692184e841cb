package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for CameraUpdateFactory of the AMap (Gaode) 3D map SDK, which no registry serves.
 */
public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, null, 1);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, null, -1);
    }
}
