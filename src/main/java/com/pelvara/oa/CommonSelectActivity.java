package com.pelvara.oa;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.pelvara.oa.photo.PhotoAlbumActivity;

/**
 * Opens the attachment chooser of a form for a result of its host activity (which hands it to
 * its presenter): "select_picutre" the album (answers "pathList"), otherwise the file centre's
 * chooser (answers the chosen files as "mfilechoose"); single picks the file chooser allows one.
 */
public class CommonSelectActivity {

    public static void start(Fragment fragment, int requestCode, boolean multiple, String type) {
        Intent intent;
        if ("select_picutre".equals(type)) {
            intent = new Intent(fragment.getActivity(), PhotoAlbumActivity.class);
        } else {
            intent = new Intent(fragment.getActivity(), FileChooseActivity.class);
            if (!multiple) {
                intent.putExtra("_intent_max_num", 1);
            }
        }
        fragment.getActivity().startActivityForResult(intent, requestCode);
    }
}
