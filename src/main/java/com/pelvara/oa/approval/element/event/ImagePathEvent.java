package com.pelvara.oa.approval.element.event;

/**
 * A picture just taken or chosen: path is the file, picPath the camera target it was taken for,
 * which tells the image element it belongs to.
 */
public class ImagePathEvent {

    public final String picPath;
    public final String path;

    public ImagePathEvent(String picPath, String path) {
        this.picPath = picPath;
        this.path = path;
    }

    public ImagePathEvent(String path) {
        this(path, path);
    }
}
