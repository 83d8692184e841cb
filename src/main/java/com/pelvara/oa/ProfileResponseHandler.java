/*
 * Applies a freshly fetched profile to MeDetailAcitvity. After the progress dialog closes, and
 * only while the screen is still open, the JSON of a successful response becomes a user that is
 * stored and bound to the views. A failure toasts the server's message and leaves the current user
 * as it was.
 */
package com.pelvara.oa;

import com.pelvara.oa.model.YXUser;
import com.pelvara.oa.net.GetProFileInfoAPIResponse;
import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to GET auth/profile for MeDetailAcitvity: the fresh profile is stored and shown; a
 * failure keeps the stored one.
 */
class ProfileResponseHandler implements BasicResponse.APIFinishCallback {
    private final MeDetailAcitvity activity;

    ProfileResponseHandler(MeDetailAcitvity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (activity.isFinishing()) {
            return;
        }
        if (ApiResults.ok(response) && response instanceof GetProFileInfoAPIResponse
                && ((GetProFileInfoAPIResponse) response).data != null) {
            YXUser user = YXUser.fromJson(((GetProFileInfoAPIResponse) response).data);
            if (user != null) {
                // A fetched profile without a company list keeps the list of the user already
                // shown, so storing it does not lose the companies.
                if (user.companyList == null) {
                    user.companyList = activity.currentUser.companyList;
                }
                user.save(activity);
                activity.currentUser = user;
                activity.bindUserInfo();
            }
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
