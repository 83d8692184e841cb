package com.pelvara.oa;

import android.view.View;

import com.pelvara.oa.sdk.net.http.BasicResponse;

/**
 * Answer of starting or pausing a task (TaskDetailActivity): the task is read again and the task
 * lists reload.
 */
class ExecuteTaskResponseHandler implements BasicResponse.APIFinishCallback {
    private final TaskDetailActivity activity;

    ExecuteTaskResponseHandler(TaskDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnRemoteApiFinish(BasicResponse response) {
        if (activity.isFinishing()) {
            return;
        }
        activity.progressBar.setVisibility(View.GONE);
        if (ApiResults.ok(response)) {
            activity.sendBroadcast(new android.content.Intent("com.pelvara.oa.action.task"));
            activity.setResult(android.app.Activity.RESULT_OK);
        } else {
            ApiResults.toastFailure(activity, response);
        }
        activity.initData();
    }
}
