/*
 * Describes a GET request to "posts/my" and turns its reply into a MyPostCreatedListApiResponse.
 * The superclass runs the request and calls these overrides for URL type, method, body and
 * parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPostCreatedListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "posts/my";

    public MyPostCreatedListApi(Map<String, Object> mapBody) {
        // Only offset and limit are named here, unlike the leave and outdoor requests, which also
        // pass type.
        super(RELATIVE_URL, mapBody, new String[]{"offset", "limit"});
    }
    public MyPostCreatedListApi() {
        super(RELATIVE_URL);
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
        // The body is the empty JSON object "{}".
        return new JSONObject().toString();
    }

    @Override
    public MyPostCreatedListApiResponse parseResponse(JSONObject response) {
        MyPostCreatedListApiResponse rlt = null;
        try {
            rlt = new MyPostCreatedListApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null if the reply lacks data.items or an item fails to parse, so callers must check for
        // it.
        return rlt;
    }
}
