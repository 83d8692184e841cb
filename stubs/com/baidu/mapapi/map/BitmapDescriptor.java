package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for BitmapDescriptor of the Baidu map SDK, which no registry serves: the picture of a marker,
 * as a drawable resource or a bitmap.
 */
public class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
