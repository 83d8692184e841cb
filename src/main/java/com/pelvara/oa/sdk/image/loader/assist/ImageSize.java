package com.pelvara.oa.sdk.image.loader.assist;

/**
 * Width and height of a picture, in pixels.
 */
public class ImageSize {

    private final int width;
    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
