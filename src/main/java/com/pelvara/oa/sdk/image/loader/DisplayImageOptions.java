/*
 * Wraps the Universal Image Loader display options so callers use this package's types. Every
 * Builder call forwards to the library builder, and build wraps the result. ImageLoader reads the
 * wrapped library options from mOptions.
 */
package com.pelvara.oa.sdk.image.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pelvara.oa.sdk.image.display.BitmapDisplayer;
import com.pelvara.oa.sdk.image.loader.assist.ImageScaleType;

/**
 * How ImageLoader shows a picture: placeholder pictures, caching, decoding and the displayer.
 * Built with DisplayImageOptions.Builder.
 */
public final class DisplayImageOptions {

    /**
     * Each setter forwards to one library builder and returns this, so calls can be chained. A
     * builder can be built more than once.
     */
    public static class Builder {
        private final com.nostra13.universalimageloader.core.DisplayImageOptions.Builder mBuilder =
                new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();

        /** The picture shown while loading. */
        public Builder showStubImage(int imageRes) {
            mBuilder.showImageOnLoading(imageRes);
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            mBuilder.showImageForEmptyUri(imageRes);
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            mBuilder.showImageOnFail(imageRes);
            return this;
        }

        public Builder cacheInMemory() {
            mBuilder.cacheInMemory(true);
            return this;
        }

        /**
         * This sets the library's disk cache flag.
         */
        public Builder cacheOnDisc() {
            mBuilder.cacheOnDisk(true);
            return this;
        }

        public Builder bitmapConfig(Bitmap.Config config) {
            mBuilder.bitmapConfig(config);
            return this;
        }

        public Builder imageScaleType(ImageScaleType type) {
            // The enum is translated by constant name. A constant added here must exist in the
            // library enum, or valueOf throws IllegalArgumentException.
            mBuilder.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(type.name()));
            return this;
        }

        public Builder decodingOptions(BitmapFactory.Options options) {
            mBuilder.decodingOptions(options);
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            mBuilder.displayer(displayer);
            return this;
        }

        /**
         * This builds the library options from the settings made so far and wraps them.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(mBuilder.build());
        }
    }

    /**
     * This field is package-private so that ImageLoader can pass it to the engine.
     */
    final com.nostra13.universalimageloader.core.DisplayImageOptions mOptions;

    private DisplayImageOptions(com.nostra13.universalimageloader.core.DisplayImageOptions options) {
        mOptions = options;
    }
}
