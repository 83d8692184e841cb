package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to sending a comment from CommentActivity: sending is allowed again; on success the
 * screen closes with RESULT_OK (the detail reloads its comments); otherwise the server's message
 * shows.
 */
class SendCommentHandler implements BasicResponse.APIFinishCallback {
    private final CommentActivity activity;

    SendCommentHandler(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.isRequesting = false;
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
