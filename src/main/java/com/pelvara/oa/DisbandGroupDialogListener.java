/*
 * Closes the confirm dialog, then calls ChatGroupInfoActivity.deleteGroup, which carries out the
 * dissolving.
 */
package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * The group's manager confirmed on ChatGroupInfoActivity: the group is dissolved.
 */
class DisbandGroupDialogListener implements MessageConfirmDialog.ConfirmDialogListener {
    private final ChatGroupInfoActivity activity;

    DisbandGroupDialogListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        activity.deleteGroup();
    }
}
