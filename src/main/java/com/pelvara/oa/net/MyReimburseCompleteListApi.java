/*
 * Describes a GET request to reimburse/complete on the OA host. The map constructor forwards the
 * request map with the keys offset and limit, and parseResponse builds the matching response
 * object.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReimburseCompleteListApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "reimburse/complete";

    public MyReimburseCompleteListApi() {
        super(RELATIVE_URL);
    }

    public MyReimburseCompleteListApi(Map<String, Object> requestMap) {
        super(RELATIVE_URL, requestMap, new String[]{"offset", "limit"});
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
        // Serializes an empty object, so the body text is always "{}".
        return jsonObject.toString();
    }

    @Override
    public MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse parseResponse(JSONObject jsonObject) {
        // Stays null if the response constructor throws; the exception is only printed, so the
        // caller receives null rather than an error.
        MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse resp = null;
        try {
            resp = new MyReimburseCompleteListApi$MyReimburseCompleteListApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
