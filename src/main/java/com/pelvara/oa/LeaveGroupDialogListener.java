package com.pelvara.oa;

import com.pelvara.oa.dialog.ConfirmDialog2;

/**
 * A member confirmed leaving on ChatGroupInfoActivity: the user leaves the group.
 */
class LeaveGroupDialogListener implements ConfirmDialog2.ConfirmDialogListener {
    private final ChatGroupInfoActivity activity;

    LeaveGroupDialogListener(ChatGroupInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onButtonOkClick(ConfirmDialog2 dialog) {
        dialog.dismiss();
        activity.showLoading(activity.getResources().getString(R.string.uploading));
        activity.leaveGroup();
    }
}
