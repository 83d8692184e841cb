package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "删除" confirmed on a BaseDetailActivity: the item is deleted (the subclass's onDiscard).
 */
class DeleteConfirmCallback implements ConfirmDialog2.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    DeleteConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        activity.onDiscard();
    }
}
