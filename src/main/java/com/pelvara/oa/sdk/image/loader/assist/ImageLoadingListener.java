/*
 * ImageLoader adapts the engine's callbacks to these four methods and calls them with the same
 * arguments.
 */
package com.pelvara.oa.sdk.image.loader.assist;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Follows the loading of one picture (see ImageLoader.displayImage).
 */
public interface ImageLoadingListener {

    void onLoadingStarted(String imageUri, View view);

    /**
     * failReason is a translated copy of the engine's fail reason.
     */
    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
