/*
 * Robolectric test of picking one photo from the album. A ContentProvider registered under the
 * "media" authority answers every query with one row naming a 4x4 PNG written into the app's
 * external files folder. PhotoUtils.openAlbumWithSelectNum starts PhotoAlbumActivity, which on
 * setup starts PhotoAlbumImagesActivity with the recent photo paths. The test ticks the single
 * grid cell, sends, and hands that screen's result back to the album by hand. The static photo
 * field carries the file path from the test into the provider.
 */
package com.pelvara.app.oa.photo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.lanritor.file.utils.PhotoUtils;
import com.pelvara.app.oa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picking a photo from the album (PhotoUtils.openAlbumWithSelectNum, as the signature screen does):
 * the recent photos open at once, and the chosen one goes back to the caller. The device's gallery
 * is a content provider that lists one photo.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumActivityTest {

    /**
     * Static because Robolectric creates the Gallery instance, not the test; it must be set before
     * setupContentProvider and any query.
     */
    private static String photo;

    /**
     * Gallery is read-only and ignores the uri, selection and order it is given.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // With no projection the cursor gets only the DATA column.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{MediaStore.Images.ImageColumns.DATA});
            // Each requested column is filled by name: DATA gets the photo path, BUCKET_ID or _id
            // gets 1, any other column gets "Camera". A projection of DATA and BUCKET_DISPLAY_NAME
            // yields the row {path, "Camera"}.
            Object[] row = new Object[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                String column = cursor.getColumnName(i);
                row[i] = MediaStore.Images.ImageColumns.DATA.equals(column) ? photo
                        : MediaStore.Images.ImageColumns.BUCKET_ID.equals(column) || "_id".equals(column) ? 1 : "Camera";
            }
            // Exactly one row per query, whatever the uri or selection.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * insert, delete and update change nothing: null uri and zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theChosenRecentPhotoGoesBackToTheCaller() throws Exception {
        // External storage is reported mounted before the file is written and the album reads it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_0001.png");
        // The external files folder may not exist yet in a fresh Robolectric run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real, decodable 4x4 PNG, so anything that opens the file finds an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        photo = file.getAbsolutePath();
        // "media" is MediaStore.AUTHORITY, so MediaStore.Images content URIs reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoUtils.openAlbumWithSelectNum(caller, 0);
        // getNextStartedActivity only returns the intent; the album is then built from it by hand.
        Intent albumIntent = shadowOf(caller).getNextStartedActivity();
        Activity album = Robolectric.buildActivity(PhotoAlbumActivity.class, albumIntent).setup().get();
        // The album itself starts the recent-photos screen during setup, passing the paths under
        // "data".
        Intent recentIntent = shadowOf(album).getNextStartedActivity();
        assertEquals(Arrays.asList(photo), recentIntent.getStringArrayListExtra("data"));

        Activity recent = Robolectric.buildActivity(PhotoAlbumImagesActivity.class, recentIntent).setup().get();
        GridView grid = recent.findViewById(R.id.child_grid);
        // getView(0) builds the first cell outside of layout; clicking its checkbox selects the
        // one photo.
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R.id.child_checkbox).performClick();
        recent.findViewById(R.id.btn_send).performClick();
        // Runs work the send click posted, so the screen's result code and intent are set before
        // they are read.
        ShadowLooper.idleMainLooper();

        // Robolectric does not carry results between activities; receiveResult feeds the recent
        // screen's result into the album as if for recentIntent.
        shadowOf(album).receiveResult(recentIntent, shadowOf(recent).getResultCode(), shadowOf(recent).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        // The album passes the chosen path on to the caller under "pathList".
        assertEquals(new ArrayList<>(Arrays.asList(photo)), shadowOf(album).getResultIntent().getStringArrayListExtra("pathList"));
    }
}
