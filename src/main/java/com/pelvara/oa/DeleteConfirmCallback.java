package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "删除" confirmed on a BaseDetailActivity: the item is deleted (the subclass's onDiscard).
 */
class DeleteConfirmCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    DeleteConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        activity.onDiscard();
    }
}
