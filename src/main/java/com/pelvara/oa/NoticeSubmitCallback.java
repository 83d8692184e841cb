package com.pelvara.oa;

import android.app.Activity;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to publishing from NoticeActivity: on success the draft is dropped and the screen closes
 * with RESULT_OK; otherwise the server's message shows.
 */
class NoticeSubmitCallback implements BasicResponse.APIFinishCallback {
    private final NoticeActivity activity;

    NoticeSubmitCallback(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.clearDraft();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
