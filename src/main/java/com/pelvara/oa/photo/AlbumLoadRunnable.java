/*
 * Runs the album query and, for each album, a second query for its images, collecting their file
 * paths. Albums with no images are dropped. The resulting list is sent as message 0 to the
 * activity's handler, which shows it on the UI thread, so run itself never touches views.
 */
package com.pelvara.oa.photo;

import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;

import com.pelvara.oa.model.PhotoAlbum;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the photo albums (one row per bucket) with their photos off the UI thread and hands
 * the list to the screen's handler.
 */
public class AlbumLoadRunnable implements Runnable {

    private final PhotoAlbumActivity activity;

    public AlbumLoadRunnable(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();
        Cursor cursor = null;
        try {
            cursor = PhotoAlbumActivity.queryAlbums(activity);
            while (cursor != null && cursor.moveToNext()) {
                PhotoAlbum album = new PhotoAlbum();
                album.name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                album.dirId = cursor.getLong(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
                album.photoUrlList = new ArrayList<String>();
                // One extra query per album; that cursor is closed here, while the album cursor is
                // closed in finally.
                Cursor images = PhotoAlbumActivity.queryBucketImages(activity, album.dirId);
                if (images != null) {
                    while (images.moveToNext()) {
                        album.photoUrlList.add(images.getString(images.getColumnIndex(ImageColumns.DATA)));
                    }
                    images.close();
                }
                // Skipping empty buckets keeps get(0) below from throwing and keeps the count
                // above zero.
                if (album.photoUrlList.isEmpty()) {
                    continue;
                }
                album.firstUrl = album.photoUrlList.get(0);
                album.count = String.valueOf(album.photoUrlList.size());
                albums.add(album);
            }
        } catch (Exception e) {
            // A failure ends the loop early, but the albums read so far are still posted below.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Posted after the try block, so the screen gets a list even when a query failed, possibly
        // an empty one.
        activity.handler.obtainMessage(0, albums).sendToTarget();
    }
}
