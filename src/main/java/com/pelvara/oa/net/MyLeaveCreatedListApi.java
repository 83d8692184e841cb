/*
 * Describes a GET request to the relative path "review" and turns its JSON reply into a
 * MyLeaveCreatedListApiResponse. The superclass runs the request and calls these overrides for URL
 * type, method, body and parsing.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveCreatedListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "review";


    public MyLeaveCreatedListApi(Map<String, Object> mapBody) {
        // The array names four keys (type, creator, offset and limit), which go to the superclass
        // together with the body map.
        super(RELATIVE_URL, mapBody, new String[]{"type", "creator", "offset", "limit"});
    }

    public MyLeaveCreatedListApi() {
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
        // Serializes an empty JSONObject, so the body is "{}".
        return new JSONObject().toString();
    }

    @Override
    public MyLeaveCreatedListApiResponse parseResponse(JSONObject response) {
        MyLeaveCreatedListApiResponse rlt = null;
        try {
            rlt = new MyLeaveCreatedListApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when the reply lacks data.items or an item cannot be read, so callers must check
        // for it.
        return rlt;
    }
}
