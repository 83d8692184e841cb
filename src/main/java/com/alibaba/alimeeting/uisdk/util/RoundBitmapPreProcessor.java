/*
 * Crops each decoded bitmap to a centered square one pixel smaller than its shorter side, e.g.
 * 200x300 to 199x199, then recycles the source.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class RoundBitmapPreProcessor implements BitmapProcessor {

    @Override
    public Bitmap process(Bitmap bitmap) {
        Bitmap croppedBitmap = BitmapUtil.centerCropSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) - 1);
        bitmap.recycle();
        return croppedBitmap;
    }
}
