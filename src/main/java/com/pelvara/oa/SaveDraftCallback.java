package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * "保存" chosen on a BaseDetailActivity's submit question: the item is kept as a draft.
 */
class SaveDraftCallback implements MessageConfirmDialog.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    SaveDraftCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        DetailResubmit.send(activity, "0");
    }
}
