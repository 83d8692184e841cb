package com.pelvara.app.oa.photo;

import android.graphics.Bitmap;

import com.pelvara.lib.sdk.log.PelvaraLog;
import com.pelvara.lib.sdk.utils.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes edited images to the app's cache.
 */
public class ImageSaver {

    /**
     * Saves the bitmap as a JPEG file and returns its path; null when there is no bitmap or the
     * file cannot be written.
     */
    public static String save(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(App.context.getCacheDir(), "crop");
        dir.mkdirs();
        File file = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            PelvaraLog.error(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
