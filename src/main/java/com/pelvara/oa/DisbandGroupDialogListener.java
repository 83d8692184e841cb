package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * The group's manager confirmed on ChatGroupInfoActivity: the group is dissolved.
 */
class DisbandGroupDialogListener implements ConfirmDialog2.ConfirmDialogListener {
    private final ChatGroupInfoActivity activity;

    DisbandGroupDialogListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        activity.deleteGroup();
    }
}
