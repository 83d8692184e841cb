package com.pelvara.oa;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.photo.PhotoAlbumActivity;

/**
 * The picture entry of a PhotoChooseActicity picker bar: opens the app's album for a multiple
 * choice, which answers request 3 with "pathList".
 */
class ChooseGalleryListener implements View.OnClickListener {
    private final PhotoChooseActicity activity;

    ChooseGalleryListener(PhotoChooseActicity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivityForResult(new Intent(activity, PhotoAlbumActivity.class), 3);
    }
}
