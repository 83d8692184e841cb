package com.pelvara.oa;

import com.pelvara.oa.crm.api.ManagerContactsApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * The departments and extra people a manager oversees, for SubordinateContactsActivity: kept on
 * the screen, then the subordinates are gathered from the local store and shown (also when the
 * request failed, from what is known locally).
 */
class ManagerContactsCallback implements BasicResponse.APIFinishCallback {
    private final SubordinateContactsActivity activity;
    private final String managerId;

    ManagerContactsCallback(SubordinateContactsActivity activity, String managerId) {
        this.activity = activity;
        this.managerId = managerId;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof ManagerContactsApi.ManagerContactsResponse) {
            ManagerContactsApi.ManagerContactsResponse contacts = (ManagerContactsApi.ManagerContactsResponse) response;
            activity.departmentIds = contacts.departmentIds;
            activity.userIds = contacts.userIds;
        }
        SubordinateContactsActivity.loadSubordinates(activity, managerId);
    }
}
