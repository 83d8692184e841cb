/*
 * Decodes the photo at the given path on a worker thread, writes a compressed copy and recycles
 * the bitmap. It then switches to the UI thread to drop the last image cell, the placeholder, and
 * add the compressed file in its place. The placeholder goes even when decoding or saving failed,
 * so a failed shot leaves no cell behind.
 */
package com.pelvara.oa;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvara.oa.util.CameraPhotoUtils;

/**
 * Off the UI thread, shrinks a camera shot of a PhotoChooseActicity; then the placeholder image is
 * replaced by the shrunk copy, which joins the chosen photos.
 */
class UploadTask implements Runnable {
    private final PhotoChooseActicity activity;
    private final String path;

    UploadTask(PhotoChooseActicity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void run() {
        // Stays null when decoding returns null or any step throws; the UI step then only removes
        // the placeholder.
        String compressed = null;
        try {
            Bitmap bitmap = CameraPhotoUtils.decodeCameraBitmap(path);
            if (bitmap != null) {
                compressed = CameraPhotoUtils.saveCompressedBitmap(bitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A final copy, because the anonymous Runnable can only capture final locals.
        final String result = compressed;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (activity.listView != null) {
                    activity.listView.deleteLastImageView();
                }
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                activity.photoList.add(result);
                activity.onImagePicked(result);
                if (activity.listView != null) {
                    activity.listView.addImageView(result, "file://");
                }
            }
        });
    }
}
