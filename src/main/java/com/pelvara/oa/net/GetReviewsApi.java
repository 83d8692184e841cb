/*
 * Fetches the reviews for a target with a GET request to the OA URL type. The targetId comes first
 * in the path. The reply's "data" object is exposed as-is in the data field. If "data" is missing
 * or is not an object, the constructor throws JSONException and parseResponse returns null.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get Reviews
 */
public class GetReviewsApi extends PelvaraServerAPI {
    /**
     * The target ID is the first path segment, so "abc" gives the path "abc/reviews". Any slashes
     * in the ID become part of the path.
     */
    private final static String RELATIVE_URL = "%s/reviews";

    public GetReviewsApi(final String targetId) {
        super(String.format(RELATIVE_URL, targetId));
    }

    @Override
    public String getPostString() {
        JSONObject jsonObj = new JSONObject();
        // The body is always the empty JSON object "{}".
        return jsonObj.toString();
    }

    @Override
    public GetReviewsApiResponse parseResponse(JSONObject jsonObject) {
        GetReviewsApiResponse response = null;
        try {
            response = new GetReviewsApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }

        return response;
    }
    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }
    @Override
    protected int getHttpUrlType(){
        return HTTP_URL_TYPE_OA;
    }

    public class GetReviewsApiResponse extends BasicResponse {

        public JSONObject data;

        public GetReviewsApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);
            // Only the "data" object is kept, not the whole envelope, unlike the other raw
            // responses in this package.
            this.data = jsonObject.getJSONObject("data");
        }
    }

}
