package com.alibaba.alimeeting.uisdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtil {

    /**
     * A null imageView is ignored. The shared loader is initialised with ctx on first use.
     */
    public static void displayImage(@Nullable String url, @Nullable ImageView imageView, @NonNull Context ctx) {
        if (imageView == null) {
            return;
        }
        final ImageLoader imageLoader = ImageLoaderAgent.getImageLoader(ctx);
        imageLoader.displayImage(url, imageView, ImageLoaderAgent.defaultOptions);
    }

    /**
     * Scales the bitmap so that its shorter side equals length and crops the centered square.
     *
     * @return the cropped bitmap, the source bitmap if it is not bigger than length,
     * or null for a null bitmap or a non-positive length
     */
    public static Bitmap centerCropSquare(Bitmap srcBitmap, int length) {
        if (srcBitmap == null || length <= 0) {
            return null;
        }
        int width = srcBitmap.getWidth();
        int height = srcBitmap.getHeight();
        if (width <= length || height <= length) {
            // cropping should only happen when original bitmap is bigger
            return srcBitmap;
        }
        Bitmap scaledBitmap;
        // The shorter side becomes length and the longer side keeps the ratio, truncated by
        // integer division: 400x200 with length 100 scales to 200x100.
        int scaledWidth = width > height ? length * Math.max(width, height) / Math.min(width, height) : length;
        int scaledHeight = width > height ? length : length * Math.max(width, height) / Math.min(width, height);
        scaledBitmap = Bitmap.createScaledBitmap(srcBitmap, scaledWidth, scaledHeight, true);
        Bitmap croppedBitmap;
        // The crop starts at half the surplus on each axis, so 200x100 with length 100 crops from
        // (50, 0).
        croppedBitmap = Bitmap.createBitmap(scaledBitmap, (scaledWidth - length) / 2, (scaledHeight - length) / 2,
                length, length);
        // Only the intermediate scaled copy is recycled; srcBitmap is left to the caller.
        scaledBitmap.recycle();

        return croppedBitmap;

    }

}
