/*
 * Resolves each id in the approval's copy scope to a display name from local data and lists them
 * in a plain dialog. Each id is tried in turn as a user, a department and a group; an id equal to
 * the current user's organization becomes "全公司". Ids matching nothing are dropped, so the dialog
 * can list fewer rows than there are ids.
 */
package com.pelvara.oa;

import android.app.AlertDialog;
import android.view.View;

import com.pelvara.oa.dao.Groups;
import com.pelvara.oa.dao.Organization;
import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.GroupModel;
import com.pelvara.oa.model.OrganizationModel;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.model.YXUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The "notify" footer of ApprovalDetailActivity: lists everyone the approval is copied to
 * (people, departments, groups, or the whole company), one per row.
 */
class ScopeClickListener implements View.OnClickListener {
    private final ApprovalDetailActivity activity;
    private final List<String> scopeIds;

    ScopeClickListener(ApprovalDetailActivity activity, List<String> scopeIds) {
        this.activity = activity;
        this.scopeIds = scopeIds;
    }

    @Override
    public void onClick(View v) {
        List<String> rows = new ArrayList<String>();
        YXUser me = YXUser.currentUser(activity);
        // Order matters: an id found as a user is never looked up as a department or group.
        for (String id : scopeIds) {
            User user = UserModel.getInstance(activity).queryUserByUserId(id);
            if (user != null) {
                rows.add(user.getFullname());
                continue;
            }
            Organization org = OrganizationModel.getInstance(activity).queryOrganization(id);
            if (org != null) {
                rows.add(org.getFullname());
                continue;
            }
            Groups group = GroupModel.getInstance(activity).queryById(id);
            if (group != null) {
                rows.add(group.getFullname());
            } else if (me != null && id.equals(me.getOrganizationId())) {
                rows.add("全公司");
            }
        }
        // The rows have no click handler; the OK button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("抄送")
                .setItems(rows.toArray(new String[rows.size()]), null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
