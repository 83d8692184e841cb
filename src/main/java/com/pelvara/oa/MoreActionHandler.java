package com.pelvara.oa;

import com.pelvara.oa.dialog.MoreActionDialog;

/**
 * The "more" menu of WorkDetailActivity: "删除" deletes the item.
 */
class MoreActionHandler implements MoreActionDialog.OnMoreActionListener {
    private final WorkDetailActivity activity;

    MoreActionHandler(WorkDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeleteClick() {
        activity.deleteActivity();
    }
}
