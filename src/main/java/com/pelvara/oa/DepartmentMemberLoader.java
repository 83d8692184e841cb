package com.pelvara.oa;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.ContactsModel;
import com.pelvara.oa.model.UserDepartmentRelationModel;
import com.pelvara.oa.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Off the UI thread, reads the members of the department shown on DepartmentInfoActivity from the
 * local contacts and hands them to the screen's handler.
 */
class DepartmentMemberLoader implements Runnable {
    private final DepartmentInfoActivity activity;

    DepartmentMemberLoader(DepartmentInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List<ContactsModel> contacts = UserDepartmentRelationModel.getInstance(activity)
                .queryByDepartmentId(activity.organizationId, false);
        ArrayList<User> users = contacts == null ? new ArrayList<User>()
                : UserModel.getInstance(activity).convertToUserList(new ArrayList<ContactsModel>(contacts));
        activity.handler.obtainMessage(DepartmentInfoHandler.MSG_MEMBERS, users).sendToTarget();
    }
}
