package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.dao.User;
import com.pelvara.oa.model.UserModel;
import com.pelvara.oa.net.ContactModifySingleProApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to changing a contact's status or privacy on ContactSettingActivity: on success the
 * stored contact takes the new status and roles, the switch shows it, and the contact card is
 * told (RESULT_OK); otherwise the server's message shows.
 */
class ModifyPropertyCallback implements BasicResponse.APIFinishCallback {
    private final ContactSettingActivity activity;
    private final int property;
    private final String value;

    ModifyPropertyCallback(ContactSettingActivity activity, int property, String value) {
        this.activity = activity;
        this.property = property;
        this.value = value;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (!ApiResults.ok(response)) {
            ApiResults.toastFailure(activity, response);
            return;
        }
        User changed = response instanceof ContactModifySingleProApi.ContactModifySingleProApiResponse
                ? ((ContactModifySingleProApi.ContactModifySingleProApiResponse) response).mUser : null;
        if (property == ContactModifySingleProApi.TYPE_MODIFY_STATUS) {
            activity.user.setStatus(changed != null && changed.getStatus() != null ? changed.getStatus() : value);
            activity.statusSwitch.setChecked("1".equals(activity.user.getStatus()));
        } else {
            if (changed != null && changed.getRoles() != null) {
                activity.user.setRoles(changed.getRoles());
            }
            activity.privacySwitch.setChecked("1".equals(value));
        }
        UserModel.getInstance(activity).updateUserData(activity.user);
        activity.setResult(Activity.RESULT_OK);
    }
}
