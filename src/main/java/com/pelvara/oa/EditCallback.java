package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of saving an edited approval (ApprovalEditActivity): the lists reload and the form
 * closes.
 */
class EditCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalEditActivity activity;

    EditCallback(ApprovalEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        if (ApiResults.ok(response)) {
            FormSubmitted.done(activity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
