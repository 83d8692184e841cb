/*
 * Pulls the task JSON out of a task-info reply for the shared detail handling in DetailResponse.
 */
package com.pelvara.oa;

import com.pelvara.oa.net.GetTaskInfoApi;
import com.pelvara.oa.sdk.net.http.BasicResponse;

import org.json.JSONObject;

/**
 * The task for TaskDetailActivity.
 */
class TaskInfoResponseHandler extends DetailResponse {

    TaskInfoResponseHandler(TaskDetailActivity activity) {
        super(activity);
    }

    @Override
    JSONObject json(BasicResponse response) {
        // Any other reply class yields null, as does a task-info reply whose mJsonObj is null.
        return response instanceof GetTaskInfoApi.GetTaskInfoApiResponse ? ((GetTaskInfoApi.GetTaskInfoApiResponse) response).mJsonObj : null;
    }
}
