package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to saving a reopened form from GeneralApprovalActivity: on success the approval lists
 * reload and the form screens close; otherwise the server's message shows.
 */
class EditResponseHandler implements BasicResponse.APIFinishCallback {
    private final GeneralApprovalActivity activity;

    EditResponseHandler(GeneralApprovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissLoading();
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            FormSubmitted.done(activity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
