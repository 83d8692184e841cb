/*
 * Posts a like for one object to the likes endpoint: the constructor stores the object id and
 * type, getPostString turns them into a JSON body, and parseResponse wraps the reply.
 */
package com.pelvara.oa.net;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "likes";

    private String mObjectId;
    private String mObjectType;

    public LikeApi(String objectId,String objectType) {
        super(RELATIVE_URL);
        mObjectId = objectId;
        mObjectType = objectType;
    }

    @Override
    public String getPostString() {
        // Both fields are written even when null; JSONObject.put with a null value removes the
        // key, so the body may then lack objectType or objectId.
        JSONObject json = new JSONObject();
        try {
            json.put("objectType", mObjectType);
            json.put("objectId", mObjectId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public LikeApiResponse parseResponse(JSONObject json) {
        LikeApiResponse response = null;
        try {
            // Returns null when the base response throws JSONException.
            response = new LikeApiResponse(this, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }


    public static class LikeApiResponse extends BasicResponse {
        private final LikeApi api;

        public LikeApiResponse(LikeApi api, JSONObject json) throws JSONException {
            super(json);
            this.api = api;
        }
    }

}
