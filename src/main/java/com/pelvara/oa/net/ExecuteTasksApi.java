/*
 * Applies an action to one task with a JSON PUT to tasks/<id>, sending only {"action": <action>}.
 * The reply is wrapped in a BasicResponse subclass, and the server address type comes from
 * PelvaraServerAPI.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ExecuteTasksApi extends PelvaraServerAPI {


    private static final String RELATIVE_URL = "tasks/%s";

    private String action;


    public ExecuteTasksApi(String id,String action) {
        super(String.format(RELATIVE_URL, id));
        this.action = action;
    }

    @Override
    public RequestParams getRequestParams() {
        return super.getRequestParams();
    }

    @Override
    public String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // In org.json, a null action removes the key, leaving an empty {} body.
            postJson.put("action",action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    public ExecuteTasksApiResponse parseResponse(JSONObject jsonData) {
        // A JSONException from the reply is printed and null is returned to the caller.
        try {
            return new ExecuteTasksApiResponse(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_PUT_JSON;
    }

    public class ExecuteTasksApiResponse extends BasicResponse {

        public ExecuteTasksApiResponse(JSONObject jsonData) throws JSONException {
            super(jsonData);
        }
    }

}
