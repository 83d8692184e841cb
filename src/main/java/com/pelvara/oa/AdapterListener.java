package com.pelvara.oa;

import android.content.Intent;

import com.pelvara.oa.adapter.FollowUpListener;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.dialog.MessageConfirmDialog;

/**
 * The people grid of JointFllowUpPeopleActivity: the add cell opens the contact picker (request
 * CONACTS_REQUEST); a person's remove mark asks, then removes them from the joint follow-up.
 */
class AdapterListener implements FollowUpListener {
    private final JointFllowUpPeopleActivity activity;

    AdapterListener(JointFllowUpPeopleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddUsers() {
        Intent intent = new Intent(activity, ContactBookScopeActivity.class);
        intent.putExtra("type", 3);
        activity.startActivityForResult(intent, JointFllowUpPeopleActivity.CONACTS_REQUEST);
    }

    @Override
    public void onDeleteUser(final User user) {
        new MessageConfirmDialog(activity, new MessageConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onButtonOkClick(MessageConfirmDialog dialog) {
                dialog.dismiss();
                JointFllowUpPeopleActivity.deleteFollowUpUser(activity, user);
            }
        }, "确定移除" + user.getFullname() + "？", "移除", "取消").show();
    }
}
