/*
 * Image-loading listener for one pager page. It keeps only the image view and shows the progress
 * view found in that view's tag when loading starts, then hides it again on completion, failure or
 * cancellation. The adapter and url arguments are not stored.
 */
package com.pelvara.oa.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelvara.oa.sdk.image.loader.assist.FailReason;
import com.pelvara.oa.sdk.image.loader.assist.SimpleImageLoadingListener;

/**
 * Shows a page's progress view (carried in the image view's tag) while its image loads.
 */
public class ImageLoadCallback extends SimpleImageLoadingListener {

    private final ImageView imageView;

    public ImageLoadCallback(BasePagerAdapter adapter, String url, ImageView imageView) {
        this.imageView = imageView;
    }

    private void showProgress(int visibility) {
        Object tag = imageView.getTag();
        // A tag that is null or not a View is ignored, so a page without a progress view still
        // loads normally.
        if (tag instanceof View) {
            ((View) tag).setVisibility(visibility);
        }
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        showProgress(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Failure hides the progress view like success does, so the spinner never stays up after
        // loading stops.
        showProgress(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        showProgress(View.GONE);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        showProgress(View.GONE);
    }
}
