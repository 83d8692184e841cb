/*
 * Wraps the Universal Image Loader engine as a process-wide singleton. Each displayImage call
 * first makes sure the engine is initialised with a default configuration. It then adapts this
 * package's listener and options to the library's types and hands the request to the engine.
 */
package com.pelvara.oa.sdk.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pelvara.oa.sdk.image.loader.assist.FailReason;
import com.pelvara.oa.sdk.image.loader.assist.ImageLoadingListener;

/**
 * Loads pictures (http, file: and content: uris) into image views, with memory and disk caches,
 * on the Universal Image Loader engine. The engine is set up on first use from the view's
 * context.
 */
public class ImageLoader {

    /**
     * Created lazily in the synchronized getInstance, so only one instance is ever made.
     */
    private static ImageLoader sInstance;

    /**
     * This is the library's own singleton, so every wrapper shares one engine.
     */
    private final com.nostra13.universalimageloader.core.ImageLoader mLoader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    public void displayImage(String uri, ImageView imageView) {
        displayImage(uri, imageView, null, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        displayImage(uri, imageView, options, null);
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                             final ImageLoadingListener listener) {
        // imageView must be non-null, because its context is needed here before anything is
        // loaded.
        ensureInit(imageView.getContext());
        // With no listener, the engine gets null and reports no events.
        com.nostra13.universalimageloader.core.listener.ImageLoadingListener engineListener = null;
        if (listener != null) {
            engineListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    listener.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            com.nostra13.universalimageloader.core.assist.FailReason reason) {
                    // The fail type is mapped to this package's enum by constant name. The cause
                    // is passed on unchanged.
                    listener.onLoadingFailed(imageUri, view,
                            new FailReason(FailReason.FailType.valueOf(reason.getType().name()), reason.getCause()));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    listener.onLoadingComplete(imageUri, view, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    listener.onLoadingCancelled(imageUri, view);
                }
            };
        }
        // The wrapped library options are passed on, or null when no options were given.
        mLoader.displayImage(uri, imageView, options != null ? options.mOptions : null, engineListener);
    }

    /**
     * Locking on the engine ensures only one thread calls init. The configuration is built from
     * the application context rather than the view's context.
     */
    private void ensureInit(Context context) {
        synchronized (mLoader) {
            if (!mLoader.isInited()) {
                mLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
            }
        }
    }
}
