/*
 * Receives a contacts refresh broadcast for UserContactDetailActivity, reloads the shown user by
 * id from the local user store, swaps it into the activity and redraws name, job title and status.
 */
package com.pelvara.oa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;

/**
 * A local contacts refresh on UserContactDetailActivity reads the person again and redraws name,
 * job title and status.
 */
class ContactRefreshReceiver extends BroadcastReceiver {
    private final UserContactDetailActivity activity;

    ContactRefreshReceiver(UserContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is nothing to refresh once the screen is closing or before a user is set, and the
        // id lookup below needs activity.user.
        if (activity.isFinishing() || activity.user == null) {
            return;
        }
        User fresh = UserModel.getInstance(activity).queryUserByUserId(activity.user.getUserId());
        if (fresh == null) {
            return;
        }
        activity.user = fresh;
        activity.nameView.setText(fresh.getFullname());
        activity.jobTitleView.setText(fresh.getJobTitle());
        activity.updateStatusView();
    }
}
