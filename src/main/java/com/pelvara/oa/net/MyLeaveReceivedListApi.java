/*
 * Describes a GET request to the relative path "review" whose reply is parsed into a
 * MyLeaveReceivedListApiResponse. It uses the same path and keys as MyLeaveCreatedListApi and
 * differs only in the response type it builds.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLeaveReceivedListApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "review";

    public MyLeaveReceivedListApi(Map<String, Object> mapBody) {
        // The keys type, creator, offset and limit are handed to the superclass with the body map.
        super(RELATIVE_URL, mapBody, new String[]{"type", "creator", "offset", "limit"});
    }
    public MyLeaveReceivedListApi() {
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
        // The body is always the empty object "{}".
        return new JSONObject().toString();
    }

    @Override
    public MyLeaveReceivedListApiResponse parseResponse(JSONObject response) {
        MyLeaveReceivedListApiResponse rlt = null;
        try {
            rlt = new MyLeaveReceivedListApiResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null if the reply lacks data.items or an item fails to parse.
        return rlt;
    }
}
