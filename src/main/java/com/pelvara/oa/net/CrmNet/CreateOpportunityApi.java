/*
 * Posts a new sales opportunity from an OpportunityModel, with the expected time supplied
 * separately by the caller. The new opportunity's id is read from the response's "data".
 */
package com.pelvara.oa.net.CrmNet;

import android.text.TextUtils;

import com.pelvara.oa.model.CrmModel.OpportunityModel;
import com.pelvara.oa.sdk.net.http.BasicResponse;
import com.pelvara.oa.sdk.net.http.PelvaraServerAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOpportunityApi extends PelvaraServerAPI {
    private static final String RELATIVE_URL = "opportunity/create";

    private OpportunityModel opportunity;
    /**
     * Sent as given rather than taken from the model. A null value leaves the key out.
     */
    private String expectedTime;

    public CreateOpportunityApi(OpportunityModel opportunity, String expectedTime) {
        super(RELATIVE_URL);
        this.expectedTime = expectedTime;
        this.opportunity = opportunity;

    }

    @Override
    protected String getPostString() {
        JSONObject postJson = new JSONObject();
        try {
            // A null opportunity sends "{}", and expectedTime is then dropped as well.
            if (opportunity != null) {
                postJson.put("name", opportunity.getName());
                postJson.put("customerId", opportunity.getCustomerId());
                postJson.put("expectedAmount", opportunity.getExpectedAmount());
                postJson.put("expectedTime", expectedTime);
                postJson.put("level", opportunity.getLevel());
                postJson.put("description", opportunity.getDescription());
                postJson.put("progress", opportunity.getProgress());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return postJson.toString();
    }

    @Override
    protected CreateOpportunityResponse parseResponse(JSONObject json) {
        // Null when the constructor throws.
        CreateOpportunityResponse resp = null;
        try {
            resp = new CreateOpportunityResponse(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    protected int getHttpRequestType() {
        return HTTP_REQUEST_TYPE_POST;
    }

    public class CreateOpportunityResponse extends BasicResponse {
        /**
         * Null unless "data" is present and non-empty.
         */
        public String opportunityId;

        public CreateOpportunityResponse(final JSONObject json) throws JSONException {
            super(json);

            String tempOpportunity = "";
            if (json != null && json.has("data")) {
                tempOpportunity = json.getString("data");
            }
            // An empty "data" string leaves the id null, the same as a missing one.
            if (!TextUtils.isEmpty(tempOpportunity)) {
                this.opportunityId = tempOpportunity;
            }
        }
    }
}
