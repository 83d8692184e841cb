package com.pelvara.oa;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of reminding the people who have not reported yet (SendMesRemindCommitActivity): on
 * success the screen says so and closes.
 */
class RemindCommitCallback implements BasicResponse.APIFinishCallback {
    private final SendMesRemindCommitActivity activity;

    RemindCommitCallback(SendMesRemindCommitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (ApiResults.ok(response)) {
            ApiResults.toast(activity, ApiResults.message(response, "提醒已发送"));
            activity.setResult(android.app.Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
