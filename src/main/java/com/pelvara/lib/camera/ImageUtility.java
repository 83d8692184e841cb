package com.pelvara.lib.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files of the photos taken in the app.
 */
public class ImageUtility {

    /**
     * Writes the bitmap as a JPEG into the app's picture directory; null when it cannot be written.
     */
    public static File saveImage(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Removes the photo file; a missing file is ignored.
     */
    public static boolean deleteImage(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
