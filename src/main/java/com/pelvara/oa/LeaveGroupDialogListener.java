/*
 * Runs when the user confirms leaving a group on ChatGroupInfoActivity. It closes the dialog,
 * shows a loading indicator and starts the leave request.
 */
package com.pelvara.oa;

import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * A member confirmed leaving on ChatGroupInfoActivity: the user leaves the group.
 */
class LeaveGroupDialogListener implements MessageConfirmDialog.ConfirmDialogListener {
    private final ChatGroupInfoActivity activity;

    LeaveGroupDialogListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(MessageConfirmDialog dialog) {
        dialog.dismiss();
        // The loading text reuses the uploading string resource.
        activity.showLoading(activity.getResources().getString(R.string.uploading));
        activity.leaveGroup();
    }
}
