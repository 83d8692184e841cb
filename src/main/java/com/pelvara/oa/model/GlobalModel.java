/*
 * Holds helpers used across the app, built once from a Context: a LocalFileUtil that serves as the
 * attachment download manager and is initialized at construction, and one shared
 * DisplayImageOptions for image loading.
 */
package com.pelvara.oa.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.sdk.image.display.BitmapDisplayerImpl;
import com.pelvara.oa.sdk.image.display.DisplayAnim;
import com.pelvara.oa.sdk.image.display.DisplayShape;
import com.pelvara.oa.sdk.image.loader.DisplayImageOptions;
import com.pelvara.oa.util.LocalFileUtil;

/**
 * Process-wide singleton, built by this version's application (PelvaraOAApplication) when that is
 * first used; getInst builds it so.
 */
public class GlobalModel {

    private final Context mContext;
    private static GlobalModel sInstance;

    /**
     * Only the first call builds the instance; later calls leave it unchanged, whatever Context
     * they pass.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            sInstance = new GlobalModel(context);
        }
    }

    public static final GlobalModel getInst() {
        if (sInstance == null) {
            // The result of this call is discarded; it is made only for its side effects, and
            // sInstance is then returned as it stands.
            PelvaraOAApplication.getInstance();
        }
        return sInstance;
    }

    public final DisplayImageOptions mDisplayOptions;
    public final LocalFileUtil attachmentDownloadManager;

    private GlobalModel(Context context) {
        this.mContext = context;

        this.attachmentDownloadManager = new LocalFileUtil(context.getApplicationContext());
        // init runs inside the constructor, so the helper is ready before any caller can reach the
        // instance.
        this.attachmentDownloadManager.init();

        // Images fade in, are cached on disk and are decoded as RGB_565, which uses 2 bytes per
        // pixel and has no alpha channel.
        this.mDisplayOptions = new DisplayImageOptions.Builder()
        .displayer(new BitmapDisplayerImpl(DisplayShape.DEFAULT, DisplayAnim.FADE_IN, 400))
        .cacheOnDisc()
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }

}
