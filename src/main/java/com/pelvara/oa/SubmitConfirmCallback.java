package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "提交" confirmed on a BaseDetailActivity: the item is sent again for approval.
 */
class SubmitConfirmCallback implements ConfirmDialog2.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    SubmitConfirmCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        DetailResubmit.send(activity, "1");
    }
}
