package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "撤回" confirmed on a BaseDetailActivity: the item is withdrawn (the subclass's initData sends the
 * retract request).
 */
class RevokeConfirmCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    RevokeConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        activity.initData();
    }
}
