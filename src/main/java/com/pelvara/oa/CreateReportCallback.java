package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to sending a report from ReportActivity: sending is allowed again; on success the draft
 * is dropped and the screen closes with RESULT_OK, otherwise the server's message shows.
 */
class CreateReportCallback implements BasicResponse.APIFinishCallback {
    private final ReportActivity activity;

    CreateReportCallback(ReportActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.flag = false;
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            ReportActivity.clearDraft(activity);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
