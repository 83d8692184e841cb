package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for BitmapDescriptor of the AMap (Gaode) 3D map SDK, which no registry serves: the picture of a marker.
 */
public class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
