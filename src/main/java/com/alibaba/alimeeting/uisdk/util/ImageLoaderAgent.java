/*
 * Holds the shared display options and lazily configures the global image loader singleton. The
 * options show the default avatar while loading, for empty URIs and on failure. They cache in
 * memory and on disk, crop each decoded bitmap to a square and draw it rounded.
 */
package com.alibaba.alimeeting.uisdk.util;

import android.content.Context;

import com.alibaba.alimeeting.uisdk.R;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageLoaderAgent {

    public static final DisplayImageOptions defaultOptions
            = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_meeting_light_default_avatar)
            .showImageForEmptyUri(R.drawable.ic_meeting_light_default_avatar)
            .showImageOnFail(R.drawable.ic_meeting_light_default_avatar)
            .cacheInMemory(true)
            .cacheOnDisk(true).resetViewBeforeLoading(true)
            .preProcessor(new RoundBitmapPreProcessor())
            .displayer(new RoundedBitmapDisplayer(360))
            .build();

    public static ImageLoader getImageLoader(Context ctx) {
        final ImageLoader imageLoader = ImageLoader.getInstance();
        // Configuration is applied only on the first call, and later contexts are ignored; the
        // limits are 5 threads, a 2 MB memory cache, and 20 MB and 50 files on disk.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5)
                .memoryCache(new LruMemoryCache(1024 * 1024 * 2))
                .diskCacheSize(1024 * 1024 * 20)
                .diskCacheFileCount(50)
                .build();
            imageLoader.init(config);
        }
        return imageLoader;
    }

}
