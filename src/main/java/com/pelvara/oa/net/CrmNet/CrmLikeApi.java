/*
 * Sends a POST to the follow-up likes endpoint for the object a CrmLikeModel describes. The body
 * carries that model's object id and type. The answer is wrapped in CrmLikeApi$LikeResponse, which
 * keeps only the base response fields.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.CrmLikeModel;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点赞
 */
public class CrmLikeApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "followup/likes";
    private CrmLikeModel like;

    public CrmLikeApi(CrmLikeModel like) {
        super(RELATIVE_URL);
        this.like = like;
    }

    @Override
    protected String getPostString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // On JSONException only the stack trace is printed, and the partly built body is still
            // sent.
            jsonObject.put("objectId", like.getObjectId());
            jsonObject.put("objectType", like.getObjectType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    protected CrmLikeApi$LikeResponse parseResponse(JSONObject reponse) {
        // Returns null when the response constructor throws JSONException.
        CrmLikeApi$LikeResponse res = null;
        try {
            res = new CrmLikeApi$LikeResponse(this, reponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }
}
