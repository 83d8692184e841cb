package com.pelvara.oa.views;

import android.view.View;

/**
 * The delete button of an approval flow row asks before deleting the flow.
 */
public class ImageItemLongClickListener implements View.OnClickListener {

    private final ApprovalFlowItemView view;

    public ImageItemLongClickListener(ApprovalFlowItemView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        view.showDeleteDialog();
    }
}
