package com.pelvara.oa.sdk.image.display;

/**
 * Puts a loaded picture into its view (see DisplayImageOptions.Builder.displayer).
 */
public interface BitmapDisplayer extends com.nostra13.universalimageloader.core.display.BitmapDisplayer {

    /**
     * Corner radius, in pixels, of the ROUND shape.
     */
    void setRoundPixels(int roundPixels);
}
