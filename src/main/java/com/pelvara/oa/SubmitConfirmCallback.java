package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "提交" confirmed on a BaseDetailActivity: the item is sent again for approval.
 */
class SubmitConfirmCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    SubmitConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        DetailResubmit.send(activity, "1");
    }
}
