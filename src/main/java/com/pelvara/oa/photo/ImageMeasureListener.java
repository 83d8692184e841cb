package com.pelvara.oa.photo;

import com.pelvara.oa.sdk.image.loader.assist.ImageSize;

/**
 * Keeps the size of the grid cells in ChildAdapter once a cell has been measured.
 */
public class ImageMeasureListener implements OnMeasureListener {

    private final ChildAdapter adapter;

    public ImageMeasureListener(ChildAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMeasure(int width, int height) {
        adapter.imageSize = new ImageSize(width, height);
    }
}
