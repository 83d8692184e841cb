package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to deleting an approval from ApprovalDetailActivity: on success the lists are told and
 * the screen closes with RESULT_OK; otherwise the server's message shows.
 */
class DeleteCallback implements BasicResponse.APIFinishCallback {
    private final ApprovalDetailActivity activity;

    DeleteCallback(ApprovalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.hideLoading();
        if (ApiResults.ok(response)) {
            activity.dataChanged = true;
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
