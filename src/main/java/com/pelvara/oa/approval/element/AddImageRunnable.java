package com.pelvara.oa.approval.element;

import android.graphics.BitmapFactory;

/**
 * Reads a new picture's size off the UI thread, then swaps the element's placeholder for the
 * picture (a file that cannot be read is dropped with its placeholder).
 */
public class AddImageRunnable implements Runnable {

    private final ImageElement element;
    private final String path;

    public AddImageRunnable(ImageElement element, String path) {
        this.element = element;
        this.path = path;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final boolean readable = options.outWidth > 0 && options.outHeight > 0;
        element.post(new Runnable() {
            @Override
            public void run() {
                element.mAttachments.deleteLastImageView();
                if (readable) {
                    element.mPath.add(path);
                    element.mAttachments.addImageView("file://" + path, null);
                }
            }
        });
    }
}
