/*
 * Describes a GET request to the reports path on the OA host and turns the reply into a
 * MyReceivedListApi$MyReceivedListApiResponse. The map constructor passes the caller's request map
 * to the base class together with the keys type, offset and limit.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceivedListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "reports";

    public MyReceivedListApi() {
        super(RELATIVE_URL);
    }

    public MyReceivedListApi(Map<String, Object> requestMap) {
        super(RELATIVE_URL, requestMap, new String[]{"type", "offset", "limit"});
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
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        // Always serializes an empty object, giving "{}".
        return jsonObject.toString();
    }

    @Override
    public MyReceivedListApi$MyReceivedListApiResponse parseResponse(JSONObject jsonObject) {
        // When the reply lacks data or items, this returns null instead of throwing, after
        // printing the stack trace, so callers must check for null.
        MyReceivedListApi$MyReceivedListApiResponse resp = null;
        try {
            resp = new MyReceivedListApi$MyReceivedListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
