/*
 * Applies member lists posted by DepartmentMemberLoader (MSG_MEMBERS carrying a List<User>) on the
 * main looper, where the activity's views may be touched; each message replaces activity.members
 * rather than adding to it.
 */
package com.pelvara.oa;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvara.oa.dao.User;

import java.util.List;

/**
 * Shows the loaded members of DepartmentInfoActivity on the main thread (MSG_MEMBERS): the grid,
 * the count, and the department's manager among them.
 */
class DepartmentInfoHandler extends Handler {
    static final int MSG_MEMBERS = 1;

    private final DepartmentInfoActivity activity;

    DepartmentInfoHandler(DepartmentInfoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Other message codes, and results that arrive after the screen began finishing, are
        // dropped.
        if (msg.what != MSG_MEMBERS || activity.isFinishing()) {
            return;
        }
        activity.members.clear();
        if (msg.obj != null) {
            activity.members.addAll((List<User>) msg.obj);
        }
        String managerId = activity.organization != null ? activity.organization.getManagerId() : null;
        activity.managerId = managerId;
        // The first member whose id matches the manager id wins; with no manager id or no match,
        // the previous manager fields stay as they were.
        for (User user : activity.members) {
            if (managerId != null && managerId.equals(user.getUserId())) {
                activity.manager = user;
                activity.managerName = user.getFullname();
                activity.memberAdapter.setmManager(user);
                activity.managerNameText.setText(user.getFullname());
                break;
            }
        }
        activity.memberCountText.setText("共" + activity.members.size() + "人");
        activity.memberAdapter.notifyDataSetChanged();
    }
}
