/*
 * Sends a GET to the OA server's "missions" path for pending items, optionally with a parameter
 * map handed to the base constructor. The reply is wrapped in a response that keeps a link to this
 * request.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.dao.DelayTasks;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 待处理事项
 */
public class DelayTasksListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "missions" ;


    public DelayTasksListApi() {
        super(RELATIVE_URL);
    }

    public DelayTasksListApi(Map<String, Object> params) {
        super(RELATIVE_URL, params, null);
    }

    /**
     * Adds nothing of its own to the inherited request parameters.
     */
    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    public String getPostString() {
        // Always returns "{}"; no field of this request feeds a body.
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    /**
     * A JSONException from the response constructor is logged, and null is returned to the caller.
     */
    @Override
    public DelayMissionListApiResponse parseResponse(JSONObject json) {
        DelayMissionListApiResponse resp = null;
        try {
            resp = new DelayMissionListApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();;
        }
        return resp;
    }

    /**
     * Keeps a reference to the request that produced it alongside the base parse.
     */
    public static class DelayMissionListApiResponse extends BasicResponse {

        final DelayTasksListApi parentApi;
        public final List<DelayTasks> mList = new ArrayList<DelayTasks>();
        public DelayMissionListApiResponse(DelayTasksListApi parentApi, JSONObject json) throws JSONException {
            super(json);
            this.parentApi = parentApi;

        }
    }

}
