package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to the submit or draft save of ReimburseCreateActivity (reimburse) or
 * GeneralApprovalCreateActivity (general approval): the loading dialog closes; on success the
 * approval lists reload and the form closes with RESULT_OK, otherwise the server's message shows.
 */
class SubmitCallback implements BasicResponse.APIFinishCallback {
    private ReimburseCreateActivity reimburseActivity;
    private GeneralApprovalCreateActivity approvalActivity;

    SubmitCallback(ReimburseCreateActivity activity) {
        this.reimburseActivity = activity;
    }

    SubmitCallback(GeneralApprovalCreateActivity activity) {
        this.approvalActivity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        Activity activity;
        if (reimburseActivity != null) {
            reimburseActivity.hideLoading();
            activity = reimburseActivity;
        } else {
            approvalActivity.refreshTitle();
            activity = approvalActivity;
        }
        if (ApiResults.ok(response)) {
            FormSubmitted.done(activity);
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
