/*
 * Lists the device's media albums and returns the photo paths the user picks from one of them to
 * the calling screen. onCreate asks MediaDAO for album names, queries each album for its image
 * count and first image path, and only then creates the adapter. The adapter reads albums,
 * inflater and imageLoader from this activity, so all three must be set first. Tapping a row opens
 * the photo picker for that album under request code 112. A successful result's path list is
 * passed back unchanged and this screen finishes. A right fling acts like the back key.
 */
package com.pelvara.oa.mail.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallerex.imagedownloader.LocalImageLoadTask;
import com.pelvara.oa.PelvaraOAApplication;
import com.pelvara.oa.R;
import com.pelvara.oa.mail.activity.multipicker.ChoosePhotosActivityIntentWrapper;
import com.pelvara.oa.mail.global.GlobalField;
import com.pelvara.oa.mail.mail.ImageAlbum;
import com.pelvara.oa.mail.utils.MediaDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UIImageAlbumChoose extends BaseFlingActivity implements AdapterView.OnItemClickListener, BaseFlingActivity.QiduoFlingListener {
    private ListView listView;
    /**
     * Filled once in onCreate; its order follows HashSet iteration, not the cursor's order.
     */
    List<ImageAlbum> albums = new ArrayList<ImageAlbum>();
    LocalImageLoadTask imageLoader;
    LayoutInflater inflater;
    private ImageAlbumAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2130903485);
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        listView = findViewById(R.id.listView);
        imageLoader = LocalImageLoadTask.getInstance(PelvaraOAApplication.getAppContext());
        listView.setOnItemClickListener(this);
        Cursor cursor = MediaDAO.getMediaAlbums(PelvaraOAApplication.getAppContext());
        // The set keeps each album name once, even if column 1 repeats it across several cursor
        // rows.
        Set<String> albumsName = new HashSet<String>();
        while (cursor.moveToNext()) {
            albumsName.add(cursor.getString(1));
        }
        cursor.close();
        for (String album : albumsName) {
            ImageAlbum sAlbum = new ImageAlbum();
            Cursor albumC = MediaDAO.getMediaAlbum(PelvaraOAApplication.getAppContext(), album);
            // The count is the row count of the per-album query, and path is column 1 of its first
            // row, used as the thumbnail.
            albumC.moveToFirst();
            sAlbum.count = albumC.getCount();
            sAlbum.name = album;
            sAlbum.path = albumC.getString(1);
            albums.add(sAlbum);
            albumC.close();
        }

        // Built only after albums is complete, because getCount and getView read it directly.
        adapter = new ImageAlbumAdapter(this);
        listView.setAdapter(adapter);

        setFlingListener(this);
    }

    @Override
    protected void resetTheme() {
        // Applies the theme-dependent divider, selector and root background.
        listView.setDivider(getResources().getDrawable(
                GlobalField.themeMode.getId(2130838286)));
        listView.setSelector(GlobalField.themeMode
                .getId(2130838337));

        findViewById(R.id.rlRoot).setBackgroundColor(
                getResources().getColor(GlobalField.themeMode.getId(2131362031)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The custom transition also runs when a right fling triggers back.
        overridePendingTransition(2130968626, 2130968633);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The album name selects what the picker shows; 112 is the code onActivityResult checks.
        new ChoosePhotosActivityIntentWrapper(this, albums.get(position).name).startActivityForResult(this, 112);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results and other request codes are ignored, and this screen stays open.
        if (resultCode == RESULT_OK && requestCode == 112) {
            List<String> tempImageFiles = data.getStringArrayListExtra("key_path_list");
            Intent intent = new Intent();
            // Forwards the picker's paths under the same key and closes, so the caller gets the
            // selection directly.
            intent.putStringArrayListExtra("key_path_list", (ArrayList<String>) tempImageFiles);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    public void rightFling() {
        // A right swipe behaves exactly like pressing back.
        onBackPressed();
    }

    @Override
    public void leftFling() {
    }
}
