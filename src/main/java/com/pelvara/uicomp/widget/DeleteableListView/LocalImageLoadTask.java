package com.pelvara.uicomp.widget.DeleteableListView;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a local picture as a thumbnail off the main thread, keeps it in the list's cache and
 * shows it in its view.
 */
class LocalImageLoadTask implements Runnable {

    /** Longest side, in pixels, of a thumbnail. */
    private static final int THUMBNAIL_SIZE = 240;

    private final DeleteableListView<?> listView;
    private final String path;
    private final ImageView imageView;

    LocalImageLoadTask(DeleteableListView<?> listView, String path, ImageView imageView) {
        this.listView = listView;
        this.path = path;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        listView.mBitmapCache.put(path, bitmap);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }
}
