/*
 * Fetches one sales opportunity by id with a GET. The response reads the common fields through
 * BasicResponse, then turns the "data" object into an OpportunityModel using the request's Gson.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET "opportunity/%s/detail": one sales opportunity, read from "data" into opportunity (null
 * when there is none).
 */
public class OpportunityDetailApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "opportunity/%s/detail";

    public OpportunityDetailApi(long opportunityId) {
        // The id goes into the path: 7 gives "opportunity/7/detail".
        super(String.format(RELATIVE_URL, String.valueOf(opportunityId)));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_GET;
    }

    @Override
    protected OpportunityDetailResponse parseResponse(JSONObject response) {
        try {
            // The request is passed along because the response uses its Gson instance.
            return new OpportunityDetailResponse(this, response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class OpportunityDetailResponse extends BasicResponse {
        public OpportunityModel opportunity;

        public OpportunityDetailResponse(OpportunityDetailApi api, JSONObject response) throws JSONException {
            super(response);
            // A missing or non-object "data" leaves opportunity null.
            JSONObject data = response != null ? response.optJSONObject("data") : null;
            if (data != null) {
                // A Gson failure also leaves opportunity null instead of failing the whole
                // response, so status is still readable and callers need check only for null.
                try {
                    opportunity = api.mGson.fromJson(data.toString(), OpportunityModel.class);
                } catch (RuntimeException e) {
                    opportunity = null;
                }
            }
        }
    }
}
