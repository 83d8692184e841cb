package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to sending a reply from CrmCommentActivity: on success the screen closes with RESULT_OK
 * (the follow-up screen reloads its comments); otherwise the server's message shows.
 */
class CreateReplyCallback implements BasicResponse.APIFinishCallback {
    private final CrmCommentActivity activity;

    CreateReplyCallback(CrmCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
