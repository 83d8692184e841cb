package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to posting a follow-up record from CreateOpportunityCommentActivity: on success the
 * screen closes with result code 20, on which the opportunity detail reloads its records;
 * otherwise the server's message shows.
 */
class CreateCommentCallback implements BasicResponse.APIFinishCallback {
    static final int RESULT_COMMENT_CREATED = 20;

    private final CreateOpportunityCommentActivity activity;

    CreateCommentCallback(CreateOpportunityCommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.setResult(RESULT_COMMENT_CREATED);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
