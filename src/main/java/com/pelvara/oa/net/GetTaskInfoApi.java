/*
 * Fetches one task by id with a GET. The response keeps the raw answer and turns "data" into a
 * TaskDetail using the request's Gson.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.model.TaskDetail;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET "tasks/%s": one task. The answer keeps the whole JSON (mJsonObj) and the task read from
 * "data" (taskDetail, null when there is none).
 */
public class GetTaskInfoApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "tasks/%s";

    public GetTaskInfoApi(String taskId) {
        // The id is put into the path as given, so a null id gives "tasks/null".
        super(String.format(RELATIVE_URL, taskId));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public GetTaskInfoApiResponse parseResponse(JSONObject jsonObject) {
        try {
            return new GetTaskInfoApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class GetTaskInfoApiResponse extends BasicResponse {
        /**
         * The raw answer, kept next to the parsed task.
         */
        public JSONObject mJsonObj;
        public TaskDetail taskDetail;

        public GetTaskInfoApiResponse(GetTaskInfoApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            mJsonObj = jsonObject;
            // A missing or non-object "data" leaves taskDetail null.
            JSONObject data = jsonObject != null ? jsonObject.optJSONObject("data") : null;
            if (data != null) {
                // A Gson failure also leaves taskDetail null, while status and mJsonObj stay
                // available.
                try {
                    taskDetail = api.mGson.fromJson(data.toString(), TaskDetail.class);
                } catch (RuntimeException e) {
                    taskDetail = null;
                }
            }
        }
    }
}
