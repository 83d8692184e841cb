package com.pelvara.oa.views;

import android.content.Intent;
import android.view.View;

import com.pelvara.oa.ScanImagesActivity;

import java.util.ArrayList;

/**
 * A tap on an approval flow row toggles its check mark, or asks before deleting it in delete
 * mode; a tap on a picture of an ImageGridView opens the pictures there (its tag is the index).
 */
public class ImageItemClickListener implements View.OnClickListener {

    private ApprovalFlowItemView flowView;
    private ImageGridView gridView;

    public ImageItemClickListener(ApprovalFlowItemView view) {
        this.flowView = view;
    }

    public ImageItemClickListener(ImageGridView view) {
        this.gridView = view;
    }

    @Override
    public void onClick(View v) {
        if (flowView != null) {
            if (flowView.isDeleteMode) {
                flowView.showDeleteDialog();
            } else {
                flowView.setChecked(!flowView.isChecked());
            }
            return;
        }
        Intent intent = new Intent(gridView.getContext(), ScanImagesActivity.class);
        intent.putExtra("image_url_list", new ArrayList<String>(gridView.mPath));
        intent.putExtra("initPosition", (Integer) v.getTag());
        gridView.getContext().startActivity(intent);
    }
}
