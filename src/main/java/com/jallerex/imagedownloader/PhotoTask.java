package com.jallerex.imagedownloader;

import android.widget.ImageView;

/**
 * One picture to load into one view.
 */
final class PhotoTask {

    final String uri;
    final ImageView view;
    /** Longest side wanted, in pixels. */
    final int size;
    final boolean cache;
    final boolean square;

    PhotoTask(String uri, ImageView view, int size, boolean cache, boolean square) {
        this.uri = uri;
        this.view = view;
        this.size = size;
        this.cache = cache;
        this.square = square;
    }
}
