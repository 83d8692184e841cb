/*
 * Describes a GET request to the missions path on the OA host. The map constructor forwards the
 * request map with null in place of a key list, and replies are wrapped in
 * MyTasksListApi$MyMissionListApiResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTasksListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "missions";

    public MyTasksListApi() {
        super(RELATIVE_URL);
    }

    public MyTasksListApi(Map<String, Object> requestMap) {
        super(RELATIVE_URL, requestMap, null);
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

    @Override
    public RequestParams getRequestParams() {
        // Adds nothing of its own; the parameters are exactly those the base class builds.
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        return jsonObject.toString();
    }

    @Override
    public MyTasksListApi$MyMissionListApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned if the response constructor throws, with the exception only printed.
        MyTasksListApi$MyMissionListApiResponse resp = null;
        try {
            resp = new MyTasksListApi$MyMissionListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
