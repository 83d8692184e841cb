/*
 * Sends a GET to reports/{reportId}/likes on the OA base URL with an empty JSON body. The reply is
 * wrapped in ClickLikeApiResponse, which reads no fields beyond the base response.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞
 */
public class ClickLikeApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "reports/%s/likes";

    public ClickLikeApi(String reportId, String status, String objectId, String objectType) {
        // reportId fills the path, so "9" gives reports/9/likes.
        super(String.format(RELATIVE_URL, reportId));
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
    public ClickLikeApiResponse parseResponse(JSONObject jsonObject) {
        // Null is returned if building the response throws JSONException, so callers must check
        // before use.
        ClickLikeApiResponse response = null;
        try {
            response = new ClickLikeApiResponse(this, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }


    public static class ClickLikeApiResponse extends BasicResponse {
        final ClickLikeApi api;

        public ClickLikeApiResponse(ClickLikeApi api, JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            this.api = api;
        }
    }
}
