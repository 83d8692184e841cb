package com.pelvara.oa;

import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving the profile after the mail address was unbound on YXSettingActivity: the user
 * (now without an address) is stored; a failure tells the server's message.
 */
class ProfileUpdateCallback implements BasicResponse.APIFinishCallback {
    private final YXSettingActivity activity;

    ProfileUpdateCallback(YXSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            YXUser user = YXUser.currentUser(activity);
            if (user != null) {
                user.setEmail("");
                user.save(activity);
            }
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
