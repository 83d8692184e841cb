package com.pelvara.oa.adapter;

/**
 * Told how long a picture of an ImageListCacheAdapter took to load.
 */
public interface PicLoadTimeListener {

    void onPicLoaded(String url, long millis);
}
