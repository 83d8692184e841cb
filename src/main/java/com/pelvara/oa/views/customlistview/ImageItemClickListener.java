/*
 * Handles a tap on a comment picture by starting ScanImagesActivity. The picture path list is
 * passed under "image_url_list" and the tapped index under "initPosition".
 */
package com.pelvara.oa.views.customlistview;

import android.content.Intent;

import com.pelvara.oa.ScanImagesActivity;
import com.pelvara.uicomp.widget.AttachmentView.OnImageItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture of a comment opens the comment's pictures at that picture.
 */
public class ImageItemClickListener implements OnImageItemClickListener {

    private final HeaderAdapter adapter;

    public ImageItemClickListener(HeaderAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
    }

    @Override
    public void onImageItemClick(int position, List<String> pathList) {
        Intent intent = new Intent(adapter.mContext, ScanImagesActivity.class);
        // Wrapping the paths in an ArrayList selects the Serializable putExtra overload and gives
        // the activity its own list.
        intent.putExtra("image_url_list", new ArrayList<String>(pathList));
        intent.putExtra("initPosition", position);
        adapter.mContext.startActivity(intent);
    }
}
