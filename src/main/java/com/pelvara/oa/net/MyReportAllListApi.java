/*
 * Describes a GET request to the reports path on the OA host and parses replies into
 * MyReportAllListApi$MyReportAllListApiResponse. The map constructor hands the request map and the
 * keys type, offset and limit to the base class.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReportAllListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "reports";

    public MyReportAllListApi() {
        super(RELATIVE_URL);
    }

    public MyReportAllListApi(Map<String, Object> requestMap) {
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
        return jsonObject.toString();
    }

    @Override
    public MyReportAllListApi$MyReportAllListApiResponse parseResponse(JSONObject jsonObject) {
        // Returned as null when the response constructor throws JSONException, which is printed
        // but not rethrown.
        MyReportAllListApi$MyReportAllListApiResponse resp = null;
        try {
            resp = new MyReportAllListApi$MyReportAllListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
