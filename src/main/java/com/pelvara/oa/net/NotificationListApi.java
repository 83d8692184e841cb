/*
 * Requests chat changes with a GET to subject/chats/sync, passing version and maxChangesReturned
 * as strings. Both values go into the request parameters and are also written into the JSON body
 * text. Replies become NotificationListApi$NotificationListResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListApi extends PelvaraServerAPI {
    public static final String CHATLIST_ACTION = "subject/chats/sync";
    /**
     * These fields are public and read each time the parameters or body are built, so later
     * assignments change the next request.
     */
    public String version;
    public String maxChangesReturned;

    public NotificationListApi(String version, String maxChangesReturned) {
        super(CHATLIST_ACTION);
        this.version = version;
        this.maxChangesReturned = maxChangesReturned;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }


    @Override
    public RequestParams getRequestParams() {
        RequestParams requestParams = super.getRequestParams();
        // Added after the base parameters; with version "5" and maxChangesReturned "100", the
        // pairs version=5 and maxChangesReturned=100 are included.
        requestParams.add("version", version);
        requestParams.add("maxChangesReturned", maxChangesReturned);
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("version", version);
            jsonObject.put("maxChangesReturned", maxChangesReturned);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public NotificationListApi$NotificationListResponse parseResponse(JSONObject jsonObject) {
        // Returned as null when the response constructor throws, after printing the trace.
        NotificationListApi$NotificationListResponse resp = null;
        try {
            resp = new NotificationListApi$NotificationListResponse(this,
                    jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
