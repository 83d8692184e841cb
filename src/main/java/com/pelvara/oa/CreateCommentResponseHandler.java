package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to posting a follow-up record from FollowRecordActivity: on success the screen closes
 * with result code 0x14 (20), on which the customer detail reloads its first page; otherwise the
 * server's message shows.
 */
class CreateCommentResponseHandler implements BasicResponse.APIFinishCallback {
    private final FollowRecordActivity activity;

    CreateCommentResponseHandler(FollowRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.setResult(0x14);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
