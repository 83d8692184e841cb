/*
 * Sets a view's background to the cached watermark bitmap for a color. activity, view and color
 * must be assigned before run is called, and run belongs on the UI thread because it changes a
 * view.
 */
package com.pelvara.lib.account.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.ColorInt;
import android.view.View;

@SuppressWarnings("ALL")
final class WaterMarkRunnable implements Runnable {

    Activity activity;
    View view;
    @ColorInt int color;

    @Override
    public void run() {
        Bitmap bitmap = SafeWaterMarkUtils.createBackgroundBitmap(activity, color);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);

        view.setBackgroundDrawable(bitmapDrawable);
    }
}
