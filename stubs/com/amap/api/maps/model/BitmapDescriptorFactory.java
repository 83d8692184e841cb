package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for BitmapDescriptorFactory of the AMap (Gaode) 3D map SDK, which no registry serves.
 */
public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
