package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "撤回" confirmed on a BaseDetailActivity: the item is withdrawn (the subclass's initData sends the
 * retract request).
 */
class RevokeConfirmCallback implements ConfirmDialog2.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    RevokeConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        activity.initData();
    }
}
