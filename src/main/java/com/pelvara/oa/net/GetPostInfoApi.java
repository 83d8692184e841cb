/*
 * Fetches one post by its ID with a GET request. It hands back the full reply unparsed in
 * mJsonObj. Any interpretation of the reply is left to the caller.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPostInfoApi extends PelvaraServerAPI {

    private final static String RELATIVE_URL = "posts/%s";

    public GetPostInfoApi(final String postID) {
        // The post ID fills the %s, so an ID of "42" gives the path "posts/42".
        super(String.format(RELATIVE_URL, postID));
    }

    @Override
    public String getPostString() {
        // The body is always the empty JSON object "{}".
        JSONObject jsonObj = new JSONObject();
        return jsonObj.toString();
    }

    @Override
    public GetPostInfoApiResponse parseResponse(JSONObject jsonObject) {
        GetPostInfoApiResponse response = null;
        try {
            response = new GetPostInfoApiResponse(jsonObject);
        } catch (JSONException exp) {
            exp.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    public class GetPostInfoApiResponse extends BasicResponse {

        public JSONObject mJsonObj;

        public GetPostInfoApiResponse(JSONObject jsonObject) throws JSONException {
            super(jsonObject);

            // The complete reply is stored as-is, so callers must go through "data" themselves.
            this.mJsonObj = jsonObject;
        }
    }

}
