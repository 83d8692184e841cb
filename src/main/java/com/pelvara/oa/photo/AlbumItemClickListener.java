/*
 * Opens the photo grid for the tapped album and waits for a result under request code 100. It
 * passes the album's photo paths, the paths already chosen, the album name and the chosen count as
 * extras.
 */
package com.pelvara.oa.photo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelvara.oa.model.PhotoAlbum;

/**
 * A tap on an album opens its photos in the grid, with the photos chosen so far.
 */
public class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    private final PhotoAlbumActivity activity;

    public AlbumItemClickListener(PhotoAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes activity.albums directly, so that list must be the one the adapter
        // shows.
        PhotoAlbum album = activity.albums.get(position);
        Intent intent = new Intent(activity, PhotoAlbumImagesActivity.class);
        // "_key" is added only when set, so an empty key is never forwarded.
        if (!TextUtils.isEmpty(activity.intentKey)) {
            intent.putExtra("_key", activity.intentKey);
        }
        intent.putStringArrayListExtra("data", album.photoUrlList);
        intent.putStringArrayListExtra("selectData", activity.selectedPaths);
        intent.putExtra("title", album.name);
        intent.putExtra("selectednum", activity.selectedNum);
        activity.startActivityForResult(intent, 100);
    }
}
