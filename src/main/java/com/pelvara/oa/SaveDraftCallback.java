package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * "保存" chosen on a BaseDetailActivity's submit question: the item is kept as a draft.
 */
class SaveDraftCallback implements ConfirmDialog2.ConfirmDialogListener {
    private final BaseDetailActivity activity;

    SaveDraftCallback(BaseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        DetailResubmit.send(activity, "0");
    }
}
