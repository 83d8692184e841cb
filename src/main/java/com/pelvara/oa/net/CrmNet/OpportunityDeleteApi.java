/*
 * Sends a POST that deletes one sales opportunity by id, with an empty JSON object as the body,
 * and reads the answer as a plain BasicResponse.
 */
package com.pelvara.oa.net.CrmNet;

import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST "opportunity/%s/delete": deletes a sales opportunity.
 */
public class OpportunityDeleteApi extends PelvaraServerAPI {

    private static final String RELATIVE_URL = "opportunity/%s/delete";

    public OpportunityDeleteApi(long opportunityId) {
        // The id goes into the path: 15 gives "opportunity/15/delete".
        super(String.format(RELATIVE_URL, String.valueOf(opportunityId)));
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    @Override
    protected String getPostString() {
        // The body carries nothing; the id travels in the path.
        return new JSONObject().toString();
    }

    @Override
    protected BasicResponse parseResponse(JSONObject response) {
        // A parse error yields null rather than a response.
        try {
            return new BasicResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
