/*
 * Builds a GET on the OA URL type for the message history of one chat, and wraps the reply in
 * ApproveCenterListApi$ApproveCenterListApiResponse. The request body is an empty JSON object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApproveCenterListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "chats/%s/messages/history";

    public ApproveCenterListApi() {
        super(RELATIVE_URL);
    }

    public ApproveCenterListApi(Map<String, Object> param) {
        // targetId from the map fills the path, so "t1" gives "chats/t1/messages/history", and it
        // must be a String or the cast throws. endMessageId and limit are the key names handed to
        // the base class with the map.
        super(String.format(RELATIVE_URL, (String) param.get("targetId")), param, new String[]{"endMessageId", "limit"});
    }

    @Override
    public String getPostString() {
        JSONObject object = new JSONObject();
        return object.toString();
    }

    @Override
    public ApproveCenterListApi$ApproveCenterListApiResponse parseResponse(JSONObject jsonObject) {
        ApproveCenterListApi$ApproveCenterListApiResponse response = null;
        try {
            response = new ApproveCenterListApi$ApproveCenterListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected int getHttpUrlType() {
        return HTTP_URL_TYPE_OA;
    }

}
