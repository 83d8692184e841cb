/*
 * Takes the album list on the UI thread and rebuilds the list adapter around it. Does nothing once
 * the activity is finishing.
 */
package com.pelvara.oa.photo;

import android.os.Handler;
import android.os.Message;

import com.pelvara.oa.model.PhotoAlbum;

import java.util.List;

/**
 * Shows the albums read by AlbumLoadRunnable in the album list.
 */
public class PhotoAlbumHandler extends Handler {

    private final PhotoAlbumActivity activity;

    public PhotoAlbumHandler(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        // The list is replaced, not appended to, so a second load does not duplicate albums.
        activity.albums.clear();
        activity.albums.addAll((List<PhotoAlbum>) msg.obj);
        activity.adapter = new GroupAdapter(activity, activity.albums, activity.listView);
        activity.listView.setAdapter(activity.adapter);
    }
}
