/*
 * Queries the MediaStore external images table through the given Context's ContentResolver and
 * returns the raw Cursor. The caller must close it, and ContentResolver.query may return null.
 */
package com.pelvara.oa.mail.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaDAO {
    private static final String TAG = MediaDAO.class.getSimpleName();

    private MediaDAO() {
    }

    /**
     * Returns _ID and DATA for every image. The LIKE pattern "%%" matches any non-null DATA value,
     * so only rows with a null path are left out.
     */
    public static Cursor getMediaPhotos(Context context) {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA
        };
        String selection = "";
        selection += MediaStore.MediaColumns.DATA + " LIKE \"%%\"";
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().query(imageUri, projection, selection, null, null);
    }

    /**
     * Returns one row per image, not one per album, along with the image's bucket name. Callers
     * that want distinct albums must collapse duplicate names themselves.
     */
    public static Cursor getMediaAlbums(Context context) {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().query(imageUri, projection, null, null,
                null);
    }

    /**
     * Matches rows whose bucket name equals album exactly. String.valueOf turns a null album into
     * the text "null".
     */
    public static Cursor getMediaAlbum(Context context, String album) {
        String[] projection = {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };
        String selection = "";
        selection += MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?";
        // bind the album name instead of concatenating it into the SQL
        String[] selectionArgs = { String.valueOf(album) };
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().query(imageUri, projection, selection, selectionArgs,
                null);
    }
}
