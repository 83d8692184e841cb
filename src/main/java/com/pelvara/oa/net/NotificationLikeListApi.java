/*
 * Fetches a page of like notifications with a GET to notifications/subject/like on the OA host.
 * offset and limit are kept as strings and added both as request parameters and as fields of the
 * JSON body text. Replies become NotificationLikeListApi$NotificationLikeListResponse.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLikeListApi extends PelvaraServerAPI {
    public static final String LikeLIST_ACTION = "notifications/subject/like";
    /**
     * These fields are public and mutable, so changing offset or limit after construction changes
     * what the next getRequestParams or getPostString call emits.
     */
    public String offset;
    public String limit;

    public NotificationLikeListApi(String offset, String limit) {
        super(LikeLIST_ACTION);
        this.offset = offset;
        this.limit = limit;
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
        // Both are appended to the base parameters, so offset "20" and limit "10" yield the pairs
        // offset=20 and limit=10.
        RequestParams requestParams = super.getRequestParams();
        requestParams.add("offset", offset);
        requestParams.add("limit", limit);
        return requestParams;
    }

    @Override
    public String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", offset);
            jsonObject.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public NotificationLikeListApi$NotificationLikeListResponse parseResponse(JSONObject jsonObject) {
        // Null if parsing throws JSONException.
        NotificationLikeListApi$NotificationLikeListResponse resp = null;
        try {
            resp = new NotificationLikeListApi$NotificationLikeListResponse(this,
                    jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }
}
