package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to sending a sign-outside record from SignOutsideActivity: on success the draft is
 * dropped and the screen closes with RESULT_OK; otherwise the server's message shows.
 */
class SubmitSignOutsideCallback implements BasicResponse.APIFinishCallback {
    private final SignOutsideActivity activity;

    SubmitSignOutsideCallback(SignOutsideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.flag = false;
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            DraftStore.removeDraft(activity, activity.getClass().getSimpleName());
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
