/*
 * Writes a bitmap as a JPEG file with a random UUID name into an "images" folder under the
 * application's cache directory, and returns the file or null.
 */
package com.pelvara.oa.util;

import android.graphics.Bitmap;

import com.pelvara.oa.PelvaraOAApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BitmapFileUtils {

    /**
     * Writes the picture as a JPEG into the app's cache folder; null when it cannot be written.
     */
    public static File saveToFile(Bitmap bitmap) {
        return saveToFile(bitmap, 90);
    }

    /**
     * Quality is passed straight to Bitmap.compress; saveToFile(bitmap) uses 90.
     */
    static File saveToFile(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        // The folder comes from the application instance, so no Context needs to be passed in.
        File dir = new File(PelvaraOAApplication.getInstance().getCacheDir(), "images");
        dir.mkdirs();
        File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // The stream is closed in the finally block even when compress throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            // Any write failure gives null, such as a folder that could not be created.
            return null;
        }
    }
}
