package com.amap.api.maps2d.model;

/**
 * Stand-in for BitmapDescriptorFactory of the AMap (Gaode) 2D map SDK, which no registry serves.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }
}
