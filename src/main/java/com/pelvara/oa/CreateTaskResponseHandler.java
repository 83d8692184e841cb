package com.pelvara.oa;

import android.app.Activity;
import android.view.View;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer to creating a task from TaskActivity: the spinner stops and sending is allowed again; on
 * success the screen closes with RESULT_OK (the task lists reload), otherwise the server's message
 * shows.
 */
class CreateTaskResponseHandler implements BasicResponse.APIFinishCallback {
    private final TaskActivity activity;

    CreateTaskResponseHandler(TaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        activity.flag = false;
        activity.progressBar.setVisibility(View.GONE);
        activity.dismissProgress();
        if (ApiResults.ok(response)) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            ApiResults.toastFailure(activity, response);
        }
    }
}
